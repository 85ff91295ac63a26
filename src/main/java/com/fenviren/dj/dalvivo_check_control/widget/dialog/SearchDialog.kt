/*
 * Full-screen search dialog that shows a search field and a tag flow of past searches managed by
 * BaseSearchDialog. Construction inflates the layout first, because the flow layout and listener
 * setup look their views up in it. Callers then use initData to load history for a search type and
 * prefill the field. Submitting from the field records the key in history, passes it to
 * onSearchKeySelected and dismisses the dialog; the back icon only dismisses.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getScreenHeight
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.widget.SearchEditText
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseSearchDialog
import com.zhy.view.flowlayout.TagFlowLayout

class SearchDialog(mContext: Context, private val onSearchKeySelected: (key: String) -> Unit) : BaseSearchDialog(mContext,onSearchKeySelected) {

    init {
        initView()
        initFlowLayout()
        initListener()
    }

    private fun initView() {
        setContentView(layoutInflater.inflate(R.layout.dialog_search,null), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        setCancelable(true)
        // The back key can close the dialog, but taps outside it are ignored.
        setCanceledOnTouchOutside(false)
        window?.apply {
            val params = attributes.apply {
                x = 0
                // The window's y offset is set to the screen height and its size to fill the
                // screen; onWindowAttributesChanged then applies these attributes.
                y = context.getScreenHeight()
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            onWindowAttributesChanged(params)
        }
    }

    private fun initFlowLayout() {
        initHistoryTagAdapter(findViewById(R.id.fl_history))
        initHistoryTagClickListener(findViewById(R.id.fl_history))
    }

    fun initData(searchType: String, searchKey: String) {
        // Clearing first keeps entries loaded for an earlier search type from mixing into the new
        // type's history.
        mStrList.clear()
        setMSearchType(searchType)
        initStrList(searchType)
        initContent(searchKey)
    }

    private fun initContent(searchKey: String) {
        findViewById<SearchEditText>(R.id.et_content).setText(searchKey)
        // Puts the cursor after the prefilled key, then refreshes the tag flow so it shows the
        // reloaded list.
        findViewById<SearchEditText>(R.id.et_content).setSelection(findViewById<SearchEditText>(R.id.et_content).getTextContent().length)
        findViewById<TagFlowLayout>(R.id.fl_history).adapter.notifyDataChanged()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).clickWithTrigger {
            dismiss()
        }
        findViewById<SearchEditText>(R.id.et_content).getSearchContent {
            loge("搜索内容=="+it)
            initHistoryData(it)
            onSearchKeySelected(it)
            dismiss()
        }
    }

    private fun searchContent(content: String) {
        loge("搜索内容=="+content)
        initHistoryData(content)
        onSearchKeySelected(content)
        dismiss()
    }

}
