package com.fenviren.dj.dalvivo_check_control.ui.base.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenviren.dj.dalvivo_check_control.common.util.UMStatisticsUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.interf.IView
import com.fenviren.dj.dalvivo_check_control.widget.dialog.LoadingDialog

/**
 * Fragment基类
 * @name BaseFragment
 */
abstract class BaseFragment : Fragment(), IView {

    // 加载圈, made once the fragment's activity exists. A field without a getter, so that
    // getMLoadingDialog() below can be a function of its own.
    @JvmField
    var mLoadingDialog: LoadingDialog? = null

    /**
     * Inflates with the inflater given, so <fragment> tags in the layout go to the child manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * The view and the activity exist here, so init code may use view!! and activity!!.
     * Subclasses that start observing after super.onActivityCreated see what initData set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Made only once, so a fragment whose view is made anew keeps the same dialog.
        if (mLoadingDialog == null) mLoadingDialog = LoadingDialog(requireContext())
        initView()
        initData()
        initListener()
    }

    /**
     * 布局id
     */
    abstract fun getLayoutId(): Int

    open fun initView() {
    }

    open fun initData() {
    }

    open fun initListener() {
    }

    /**
     * 请求数据
     */
    abstract fun loadData()

    fun getMLoadingDialog(): LoadingDialog? = mLoadingDialog

    override fun showLoading(tips: String) {
        mLoadingDialog?.setLoadingTips(tips)
        mLoadingDialog?.show()
    }

    override fun dismissLoading() {
        mLoadingDialog?.dismiss()
    }

    /**
     * 友盟自定义事件
     */
    fun setUMEvent(pageName: String, widgetName: String, actionType: String) {
        // Skipped while detached, when context is null.
        context?.let { UMStatisticsUtils.onUMEvent(it, pageName, widgetName, actionType) }
    }

    fun setUMPageStart(pageName: String) {
        context?.let { UMStatisticsUtils.onPageStart(it, pageName) }
    }

    fun setUMPageEnd(pageName: String) {
        context?.let { UMStatisticsUtils.onPageEnd(it, pageName) }
    }

    fun setUMPageResume() {
        context?.let { UMStatisticsUtils.onPageResume(it) }
    }

    fun setUMPagePause() {
        context?.let { UMStatisticsUtils.onPagePause(it) }
    }

    override fun onDestroy() {
        // Dismissed before the base teardown, so the dialog window does not outlive the fragment.
        mLoadingDialog?.dismiss()
        super.onDestroy()
    }
}
