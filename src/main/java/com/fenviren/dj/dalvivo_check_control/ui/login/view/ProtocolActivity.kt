/*
 * Shows either the user agreement or the privacy policy in a WebView, picked by the
 * "loginProtocol" extra, which defaults to the user agreement. initData turns on JavaScript and
 * DOM storage, ties the progress bar to load progress, then sets the title and loads the chosen
 * page. The back icon and the hardware back key both step back through the page history before
 * leaving, and onDestroy tears the WebView down.
 */
package com.fenviren.dj.dalvivo_check_control.ui.login.view

import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity

import kotlinx.android.synthetic.main.activity_protocol.*

/**
 * Describe:登录页协议 ("loginProtocol": "1" 用户协议, "2" 隐私政策)
 */
class ProtocolActivity : BaseActivity() {

    // Callers put one of these two values under "loginProtocol"; the two page URLs stay private to
    // this class.
    companion object {
        const val PROTOCOL_USER = "1"
        const val PROTOCOL_PRIVACY = "2"
        private const val URL_USER = "http://pages.example/h5/carservice/user_protocol.html"
        private const val URL_PRIVACY = "http://pages.example/h5/carservice/privacy_policy.html"
    }

    /**协议类型*/
    private val mProtocol by extraDelegate("loginProtocol", PROTOCOL_USER)

    override fun getLayoutId(): Int = R.layout.activity_protocol

    override fun initView() {
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        // Links inside the agreement open in this page, not in a browser.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                // The bar hides only at 100 and reappears when the next page starts loading; for
                // example, a value of 35 shows it at 35%.
                progress_bar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }
        // Any value other than PROTOCOL_PRIVACY, including an unknown one, falls through to the
        // user agreement.
        if (mProtocol == PROTOCOL_PRIVACY) {
            tv_title.text = "隐私政策"
            web_view.loadUrl(URL_PRIVACY)
        } else {
            tv_title.text = "用户协议"
            web_view.loadUrl(URL_USER)
        }
    }

    override fun initListener() {
        iv_web_back.clickWithTrigger {
            if (web_view.canGoBack()) web_view.goBack() else finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so the activity stays open while the WebView still has
        // pages to go back to.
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
