/*
 * Shows a fixed remote H5 page in a bridged web view and lets that page call back into native code
 * through JsApi. The base activity's lifecycle drives it: initView sets a white status bar, and
 * initData installs the page client and the bridge before loading the page. The client shows the
 * loading dialog when a page starts and hides it when it finishes. Back presses walk the web
 * history before leaving the activity, and onResume and onPause bracket each visit with page start
 * and end calls under one shared label.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.h5

import android.graphics.Bitmap
import android.os.Build
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_work_h5.*
import wendu.dsbridge.DWebView

class WorkH5Activity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_work_h5

    override fun initView() {
        initStatusBar(android.R.color.white)
    }

    override fun initListener() {
    }

    override fun initData() {
        initWebView()
    }

    override fun onResume() {
        super.onResume()
        // Uses the same label as onPause, so both calls name the same page.
        setUMPageStart("首页右侧-工单中心")
    }

    override fun onPause() {
        super.onPause()
        setUMPageEnd("首页右侧-工单中心")
    }

    override fun showLoading(tips: String) {
        mLoadingDialog.setLoadingTips(tips)
        mLoadingDialog.show()
    }

    override fun dismissLoading() {
        mLoadingDialog.dismiss()
    }

    private fun initWebSetting() {
        val webViewSetting = web_view.settings
        webViewSetting.javaScriptEnabled = true

        // 不支持缩放
        webViewSetting.setSupportZoom(false)

        // 将图片调整到合适webView大小
        webViewSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // 隐藏缩放控件
        webViewSetting.displayZoomControls = false
        // 缩放至全屏
        webViewSetting.loadWithOverviewMode = true
        // 支持通过JS打开新窗口
        webViewSetting.javaScriptCanOpenWindowsAutomatically = true
        webViewSetting.allowFileAccess = true // 设置可以访问文件
        webViewSetting.setBuiltInZoomControls(true) // 设置支持缩放
        webViewSetting.useWideViewPort = true
        webViewSetting.setSupportMultipleWindows(true)
        webViewSetting.setAppCacheEnabled(true)
        webViewSetting.domStorageEnabled = true
        //启用地理定位
        webViewSetting.setGeolocationEnabled(true)
        webViewSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // 加载插件
        webViewSetting.pluginState = WebSettings.PluginState.ON_DEMAND
        // 设置缓存模式
        webViewSetting.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    private fun initWebView() {
        web_view.webViewClient = object : WebViewClient() {
            // Fires for every navigation inside the web view, not only the first load, so the
            // dialog reappears on each new page.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading(getString(R.string.dialog_loading))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        // Registered before loadUrl so the bridge object is in place before the page starts
        // running scripts.
        web_view.addJavascriptObject(JsApi(this), null)
        //加载url地址
        web_view.loadUrl("https://h5.carservice.example/carServicing/work_order/workorder.html")
    }

    override fun onDestroy() {
        // After super, the child views are cleared and the web view is destroyed, releasing the
        // page and its JsApi, which holds a reference to this activity.
        super.onDestroy()
        web_view.removeAllViews()
        web_view.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Back pops one history entry while one exists: after two in-page navigations, two presses
        // return to the first page and the third goes to super.
        return if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            // 返回键退回
            web_view.goBack()
            true
        } else { // 退出
            super.onKeyDown(keyCode, event)
        }
    }
}
