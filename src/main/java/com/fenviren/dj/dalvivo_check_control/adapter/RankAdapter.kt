/*
 * Fills one row of the ranking list from a RankInfoBean, using the row's list position for the
 * rank number, the top-three badge and the bold styling. Rows flagged `me` get bold text and a
 * fixed highlight colour; all other rows use a selector background whose enabled state alternates
 * by position.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.model.RankBean.RankInfoBean

/**
 * 排名列表适配器
 *
 * */
class RankAdapter(val context: Context, dataList: List<RankInfoBean>?) : BaseQuickAdapter<RankInfoBean, BaseViewHolder>(R.layout.adapter_item_rank, dataList) {

    /**
     * Views are looked up before the null check, but nothing is bound when item is null.
     */
    override fun convert(helper: BaseViewHolder, item: RankInfoBean?) {

        val ivTop = helper.getView<ImageView>(R.id.iv_rank_top)
        val tvNumber = helper.getView<TextView>(R.id.tv_rank_num)
        val tvName = helper.getView<TextView>(R.id.tv_rank_name)
        val tvNum = helper.getView<TextView>(R.id.tv_rank_work_num)
        val tvArea = helper.getView<TextView>(R.id.tv_rank_area)

        item?.run {

            // layoutPosition is zero-based, so it is shifted by one for display: position 0 shows
            // "1" and position 9 shows "10".
            helper.setText(R.id.tv_rank_num, (helper.layoutPosition + 1).toString())
                    .setText(R.id.tv_rank_name, name)
                    .setText(R.id.tv_rank_area, gridName)
                    .setText(R.id.tv_rank_work_num, "$count" + "单")

            // Only positions 0 to 2 get a badge. Every other row sets resource 0 to clear any
            // badge left on a recycled view.
            when (helper.layoutPosition) {
                0 -> ivTop.setImageResource(R.mipmap.ic_rank_top_first)
                1 -> ivTop.setImageResource(R.mipmap.ic_rank_top_second)
                2 -> ivTop.setImageResource(R.mipmap.ic_rank_top_third)
                else -> ivTop.setImageResource(0)
            }


            // A row is bold if it is in the top three or belongs to the current user. So the
            // user's row at position 7 is bold too. Both branches set every typeface so that
            // recycled rows do not keep the old style.
            if (helper.layoutPosition < 3 || me) {

                tvNumber.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvNum.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvArea.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

            } else {
                tvNumber.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvNum.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvArea.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            if (me) {
                helper.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.cd3ffe0))
            } else {
                helper.itemView.setBackgroundResource(R.drawable.sel_rank_item_bg)
                // isEnabled is true only on even positions (0, 2, 4…), so the selector background
                // can tell alternate rows apart.
                helper.itemView.isEnabled = helper.layoutPosition % 2 == 0
            }
        }

    }
}
