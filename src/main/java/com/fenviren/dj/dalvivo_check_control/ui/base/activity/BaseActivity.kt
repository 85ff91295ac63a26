package com.fenviren.dj.dalvivo_check_control.ui.base.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.fenviren.dj.dalvivo_check_control.common.util.UMStatisticsUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.interf.IView
import com.fenviren.dj.dalvivo_check_control.widget.dialog.LoadingDialog

/**
 * Activity基类
 * @name BaseActivity
 */
abstract class BaseActivity : AppCompatActivity(), IView {

    /**
     * NONE, since the dialog is made and used on the main thread; keeping the Lazy lets onDestroy
     * check isInitialized without creating one.
     */
    private val mLoadingDialogLazy = lazy(LazyThreadSafetyMode.NONE) { LoadingDialog(this) }

    // 加载圈, created on first use
    val mLoadingDialog: LoadingDialog by mLoadingDialogLazy

    /**
     * The layout is set first, then views, data and listeners are initialised in that order, so
     * initData sees the views and initListener sees the data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
        initListener()
    }

    /**
     * 布局id
     */
    open fun getLayoutId(): Int = 0

    open fun initView() {
    }

    open fun initData() {
    }

    open fun initListener() {
    }

    /**
     * Tips are set before show, so the dialog never appears with the text of an earlier call.
     */
    override fun showLoading(tips: String) {
        mLoadingDialog.setLoadingTips(tips)
        mLoadingDialog.show()
    }

    override fun dismissLoading() {
        mLoadingDialog.dismiss()
    }

    /**
     *  设置状态栏颜色及深色字体
     *  @param color colour resource of the bar
     *  @param viewBar the view standing in for the status bar, when the layout draws under it
     */
    fun initStatusBar(color: Int, viewBar: View? = null) {
        val immersionBar = ImmersionBar.with(this)
            .statusBarColor(color)
            .statusBarDarkFont(true, 0.2f)
        // The bar view has to be set before init applies the settings.
        viewBar?.let {
            immersionBar.statusBarView(it)
        }
        immersionBar.init()
    }

    /**
     * 友盟自定义事件
     */
    fun setUMEvent(pageName: String, widgetName: String, actionType: String) {
        UMStatisticsUtils.onUMEvent(this, pageName, widgetName, actionType)
    }

    fun setUMPageStart(pageName: String) {
        UMStatisticsUtils.onPageStart(this, pageName)
    }

    fun setUMPageEnd(pageName: String) {
        UMStatisticsUtils.onPageEnd(this, pageName)
    }

    /**
     * 页面统计; the app carries no other statistics SDK, so these pages are counted by UMeng too.
     */
    fun setBDPageStart(pageName: String) {
        UMStatisticsUtils.onPageStart(this, pageName)
    }

    fun setBDPageEnd(pageName: String) {
        UMStatisticsUtils.onPageEnd(this, pageName)
    }

    override fun onDestroy() {
        // Dismissing here keeps the loading dialog from outliving the activity window.
        if (mLoadingDialogLazy.isInitialized()) mLoadingDialog.dismiss()
        // Runs after the dismiss, so the window is still attached while the dialog closes.
        super.onDestroy()
    }
}
