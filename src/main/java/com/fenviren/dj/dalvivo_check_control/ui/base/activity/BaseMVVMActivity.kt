package com.fenviren.dj.dalvivo_check_control.ui.base.activity

import android.arch.lifecycle.ViewModelProviders
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel

/**
 * MVVM Activity基类
 * @name BaseMVVMActivity
 */
abstract class BaseMVVMActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Null until initData runs, and stays null when providerVMClass returns null.
     */
    var mViewModel: VM? = null

    /**
     * Creates the ViewModel and starts observing it; subclasses call super.initData() first and
     * can then use mViewModel.
     */
    override fun initData() {
        // The ViewModel exists before startObserve, so observers there can use it.
        initVM()
        startObserve()
    }

    /**
     * 初始化VM
     */
    private fun initVM() {
        // When providerVMClass returns null, mViewModel stays null and no lifecycle observer is
        // added.
        providerVMClass()?.apply {
            // ViewModelProviders gives back the same instance for this activity across
            // configuration changes.
            mViewModel = ViewModelProviders.of(this@BaseMVVMActivity).get(this)
            // The ViewModel receives this activity's lifecycle events; the !! holds because it was
            // assigned on the line above.
            lifecycle.addObserver(mViewModel!!)
        }
    }

    /**
     * 提供VM Class
     */
    open fun providerVMClass(): Class<VM>? = null

    /**
     * 开启事件监听
     */
    open fun startObserve() {
    }

    /**
     * 请求数据
     */
    abstract fun loadData()

    override fun onDestroy() {
        // The base teardown dispatches ON_DESTROY to the ViewModel first, then the observer goes.
        super.onDestroy()
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
    }
}
