package com.fenviren.dj.dalvivo_check_control.ui.base.interf

/**
 *
 * @name IView
 */
interface IView {

    /**
     * 显示正在加载状态
     * @param tips String
     */
    fun showLoading(tips: String) {
    }

    /**
     * 不显示加载状态
     */
    fun dismissLoading() {
    }
}
