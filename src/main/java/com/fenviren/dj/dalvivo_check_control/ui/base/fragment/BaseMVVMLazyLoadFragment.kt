/*
 * Base for lazy-loading fragments that own a ViewModel. initData creates the ViewModel and
 * registers it as a lifecycle observer before it calls the success and failure observe hooks, so
 * both hooks see mViewModel already set. onDestroy removes that observer again.
 */
package com.fenviren.dj.dalvivo_check_control.ui.base.fragment

import android.arch.lifecycle.ViewModelProviders
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel

/**
 * 懒加载fragment
 * @name BaseMVVMLazyLoadFragment
 */
abstract class BaseMVVMLazyLoadFragment<VM : BaseViewModel> : BaseLazyLoadFragment() {

    protected var mViewModel: VM? = null

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initData() {
        initVM()
        //开启成功事件监听
        startSuccessObserve()
        //开启失败事件监听
        startFailObserve()
    }

    override fun showLoading(tips: String) {
        // Uses the safe call, so nothing is shown if the base class has no dialog.
        getMLoadingDialog()?.setLoadingTips(tips)
        getMLoadingDialog()?.show()
    }

    override fun dismissLoading() {
        getMLoadingDialog()?.dismiss()
    }

    /**
     * 初始化VM
     */
    private fun initVM() {
        providerVMClass()?.apply {
            // If providerVMClass returns null, mViewModel stays null but both observe hooks still
            // run.
            mViewModel = ViewModelProviders.of(this@BaseMVVMLazyLoadFragment).get(this)
            lifecycle.addObserver(mViewModel!!)
        }

    }

    /**
     * 提供VM Class
     */
    open fun providerVMClass(): Class<VM>? = null


    open fun startSuccessObserve() {

    }

    open fun startFailObserve() {

    }

    override fun onDestroy() {
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
        super.onDestroy()
    }
}
