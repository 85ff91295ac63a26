package com.fenviren.dj.dalvivo_check_control.widget.dialog.base

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 搜索弹窗基类: keeps the search history of each search type in ACache, as one "##"-joined
 * string, newest entry first, at most 20 entries.
 * @name BaseSearchDialog
 */
open class BaseSearchDialog(val mContext: Context, private val onSearchKeySelected: (String) -> Unit) :
    Dialog(mContext, R.style.BaseDialogStyle) {

    // 历史记录
    val mStrList = mutableListOf<String>()

    // 搜索类型, the cache key of the history
    private var mSearchType = ""

    private val mACache by lazy(LazyThreadSafetyMode.NONE) { ACache.get(mContext) }

    fun setMSearchType(searchType: String) {
        mSearchType = searchType
    }

    /**
     * Adds the cached history of this search type to mStrList.
     */
    fun initStrList(searchType: String) {
        val history = mACache.getAsString(searchType)
        if (!history.isNullOrEmpty()) mStrList.addAll(history.split("##").take(MAX_HISTORY))
    }

    /**
     * Puts the key first in the history (once), drops entries past 20 and saves it.
     */
    fun initHistoryData(key: String) {
        mStrList.remove(key)
        mStrList.add(0, key)
        while (mStrList.size > MAX_HISTORY) mStrList.removeAt(mStrList.size - 1)
        mACache.put(mSearchType, mStrList.joinToString("##"))
    }

    /**
     * desc : 历史记录TagAdapter
     */
    fun initHistoryTagAdapter(fl: TagFlowLayout) {
        fl.adapter = object : TagAdapter<String>(mStrList) {
            override fun getView(parent: FlowLayout, position: Int, tag: String): View {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_search, parent, false)
                // Labels longer than 10 characters are cut to 10 plus an ellipsis.
                (view as TextView).text = if (tag.length > 10) tag.substring(0, 10) + "…" else tag
                return view
            }
        }
    }

    /**
     * desc : 历史记录TagClickListener: a history tag searches for its key again.
     */
    fun initHistoryTagClickListener(fl: TagFlowLayout) {
        fl.setOnTagClickListener { _, position, _ ->
            if (position < mStrList.size) {
                val key = mStrList[position]
                initHistoryData(key)
                onSearchKeySelected(key)
                dismiss()
            }
            false
        }
    }

    companion object {
        private const val MAX_HISTORY = 20
    }
}
