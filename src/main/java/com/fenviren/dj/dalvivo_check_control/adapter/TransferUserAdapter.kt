/*
 * Lists TransferUserBean rows with the grid name and the worker name, colouring the part of the
 * name that matches the current search key. setSearchKey only stores the key and does not notify.
 * Rows pick up the new key only the next time they are bound, so the caller has to refresh the
 * list for the change to show.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.model.TransferUserBean

class TransferUserAdapter(val context: Context, dataList: List<TransferUserBean>?) : BaseQuickAdapter<TransferUserBean, BaseViewHolder>(R.layout.adapter_item_transfer_user, dataList) {

    private var mSearchKey: String? = null

    override fun convert(helper: BaseViewHolder, item: TransferUserBean) {

        // Registers btn_transfer so that taps on it reach the adapter's child-click listener along
        // with this row's position.
        helper.addOnClickListener(R.id.btn_transfer)

        val tvUserName = helper.getView<TextView>(R.id.tv_user_name)

        helper.setText(R.id.tv_user_area, item.gridName ?: "")
        // With a null or empty key the plain name is shown. Any other key goes to
        // setSpecifiedTextColor, which colours the matching text c14db4d.
        if (mSearchKey != null && !mSearchKey.isNullOrEmpty()) {
            val ssb = setSpecifiedTextColor(item.workUserName, mSearchKey!!, ContextCompat.getColor(context, R.color.c14db4d))
            tvUserName.text = ssb
        } else {
            tvUserName.text = item.workUserName
        }
    }

    /**
     * Passing null turns the highlighting off on the next bind.
     */
    fun setSearchKey(searchKey: String? = "") {
        this.mSearchKey = searchKey
    }
}
