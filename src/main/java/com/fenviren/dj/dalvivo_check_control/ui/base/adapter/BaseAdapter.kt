/*
 * Moves BaseQuickAdapter's row binding into handleViewData: convert passes each row's holder and
 * item straight on, so subclasses only write the binding.
 */
package com.fenviren.dj.dalvivo_check_control.ui.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Adapter基类: each row is bound by handleViewData
 * @name BaseAdapter
 */
abstract class BaseAdapter<T>(layoutResId: Int, data: List<T>?) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: T) {
        handleViewData(helper, item)
    }

    /**
     * 绑定数据
     */
    abstract fun handleViewData(helper: BaseViewHolder, data: T)
}
