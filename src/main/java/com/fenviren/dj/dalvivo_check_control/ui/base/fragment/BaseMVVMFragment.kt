package com.fenviren.dj.dalvivo_check_control.ui.base.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel

/**
 * MVVM Fragment基类
 * @name BaseMVVMFragment
 */
abstract class BaseMVVMFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * Null until initData runs, and stays null when providerVMClass returns null.
     */
    var mViewModel: VM? = null

    /**
     * Data is requested once the view, the ViewModel and the listeners are set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the base has run initView, initData and initListener, so observers are in
        // place first.
        loadData()
    }

    /**
     * Creates the ViewModel and starts observing it; subclasses call super.initData() first and
     * can then use mViewModel.
     */
    override fun initData() {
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
            mViewModel = ViewModelProviders.of(this@BaseMVVMFragment).get(this)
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

    override fun onDestroy() {
        // Removes the same ViewModel that initVM added as an observer.
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
        // Runs after the observer is removed, so the ViewModel gets no ON_DESTROY from this
        // lifecycle.
        super.onDestroy()
    }
}
