/*
 * Shows the clean standard page in a WebView under a fixed title, with a progress bar that follows
 * loading. Both the back icon and the hardware back key step back through the page history first
 * and close the activity only when none is left; onDestroy then releases the WebView.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view

import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity

import kotlinx.android.synthetic.main.activity_clean_standard_h5.*

/**
 * Describe:清洁标准H5
 */
class CleanStandardH5Activity : BaseActivity() {

    companion object {
        private const val URL_CLEAN_STANDARD = "https://h5.carservice.example/carServicing/clean_standard/cleanstandard.html"
    }

    override fun getLayoutId(): Int = R.layout.activity_clean_standard_h5

    override fun initView() {
        initStatusBar(android.R.color.white)
        tv_title.text = "清洁标准"
    }

    override fun initData() {
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                // The bar is hidden only at 100; any lower value, as each new page starts, shows
                // it again.
                progress_bar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }
        //加载url地址
        web_view.loadUrl(URL_CLEAN_STANDARD)
    }

    override fun initListener() {
        iv_web_back.clickWithTrigger {
            if (web_view.canGoBack()) web_view.goBack() else finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Without this check the key would close the page even when web history remains; returning
        // true marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        web_view.removeAllViews()
        web_view.destroy()
    }
}
