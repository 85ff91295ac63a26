/*
 * Shows a feedback web page in a WebView, opening it with a POST that carries the stored user name
 * and phone value, and lets the page attach photos taken with the camera. When the page asks for a
 * file, the chrome client stores the WebView's callback in one of two fields and calls takePhoto.
 * takePhoto checks camera permission, then doTakePhoto launches the camera with a temp-file Uri
 * from createUri. onActivityResult compresses that file with Luban and hands its Uri to the
 * callback that matches the API level. Denial, cancellation or a setup error goes through
 * clearData, which answers pending callbacks with null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.view

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.checkPermissions
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.openSetting
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.FileUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity
import com.yanzhenjie.permission.AndPermission

import java.io.File

import kotlinx.android.synthetic.main.activity_feed_back.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FeedbackH5Activity : BaseActivity() {

    companion object {
        private const val productId = "61858"
        private const val url = "https://support.qq.com/product/$productId"
    }

    /**
     * Uri the camera writes to; set by doTakePhoto and checked for null in onActivityResult before
     * any compression starts.
     */
    private var imageUri: Uri? = null
    /**
     * Pending callback from onShowFileChooser (API 21+); it expects an array, and null means
     * nothing was chosen.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-Uri callback from the openFileChooser variants, used on devices below API 21.
     */
    private var mUploadMessageUir: ValueCallback<Uri>? = null
    /**
     * File behind imageUri; onActivityResult loads it into Luban, so it must stay set between
     * doTakePhoto and the result.
     */
    private var tempFile: File? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun onDestroy() {
        // WebView.destroy() requires the view to be removed from the hierarchy first, so detaching
        // comes before the teardown calls and destroy() runs last, before super.onDestroy().
        web_view.parent.let {
            it as ViewGroup
            it.removeView(web_view)
        }
        web_view.stopLoading()
        web_view.settings.javaScriptEnabled = false
        web_view.clearHistory()
        web_view.clearView()
        web_view.removeAllViews()
        web_view.destroy()

        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        // Activity 已销毁时不再交给父类处理
        if (isDestroyed) {
            return
        }
        super.onDetachedFromWindow()
    }

    override fun initView() {
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        // Settings and clients are installed before postUrl so JavaScript, DOM storage and the URL
        // handler already apply to the first load.
        initWebSetting()
        postUrl()
    }

    override fun initListener() {
        // The toolbar back icon behaves like the hardware back key: it steps back through page
        // history and only closes the screen when no history is left.
        iv_web_back.clickWithTrigger {
            if (web_view.canGoBack()) { // 是否可以后退
                web_view.goBack()
            } else {
                finish()
            }
        }
    }


    /**
     * 捕获物理返回按键，如果web能够回退 则回退，否则默认处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_view.canGoBack()) {
            web_view.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initWebSetting() {
        val webSettings: WebSettings = web_view.settings

        webSettings.javaScriptEnabled = true

        webSettings.domStorageEnabled = true

        web_view.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                // Any progress below 100 keeps the bar shown, for example 45 is shown and 100
                // hides it.
                progress_bar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title is shown as an empty string instead of leaving the previous page's
                // title.
                tv_title.text = title ?: ""
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // A callback still waiting from an earlier request is answered with null before
                // being replaced, so the page's earlier chooser call is finished.
                mUploadMessage?.onReceiveValue(null)

                mUploadMessage = null
                mUploadMessage = filePathCallback
                takePhoto()
                // Returning true tells WebView this activity now owns filePathCallback and will
                // answer it later.
                return true
            }

            // 旧版 WebView 的文件选择回调
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                // Replaces any waiting single-Uri callback the same way onShowFileChooser does,
                // then starts the same camera flow.
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }


            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Every JavaScript alert is dismissed without being shown: the result is cancelled
                // and true reports the dialog as handled.
                result?.cancel()
                return true
            }
        }

        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Links with this weixin prefix go to whatever app handles them through
                // ACTION_VIEW; if none can, startActivity throws and the toast is shown instead.
                if (url?.startsWith("weixin://dl/business/?") == true) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast("未安装微信")
                    }
                } else {
                    // All other URLs load in this same WebView; returning true stops WebView's own
                    // navigation so this loadUrl is the only one.
                    view?.loadUrl(url)
                }
                return true
            }
        }
    }


    private fun postUrl() {
        val openId: String? = PreferencesUtils.mUserPhone
        // Values are placed into the form body as they are, so the stored phone value is sent as
        // openid and the stored name as nickname, next to a fixed avatar link.
        val postData = "nickname=${PreferencesUtils.mUserName}&avatar=https://tucao.qq.com/static/desktop/img/products/def-product-logo.png&openid=$openId"
        web_view.postUrl(url, postData.toByteArray())
    }

    private fun takePhoto() {
        // Granted goes straight to the camera; otherwise the settings screen opens and permission
        // is checked again on return, and if it is still missing the pending callbacks are
        // released.
        checkPermissions(arrayOf(Manifest.permission.CAMERA), {
            doTakePhoto()
        }, {
            openSetting {
                if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
                    doTakePhoto()
                } else {
                    toast("拍照权限被拒绝或者系统发生错误申请失败,请您到设置页面手动授权，否则功能无法正常使用！")
                    clearData()
                }
            }
        })
    }

    fun doTakePhoto() {
        // createUri sets both imageUri and tempFile, which onActivityResult reads later; request
        // code 6 must match the check there.
        imageUri = createUri()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The version test matches createUri: above 23 the Uri is a FileProvider content Uri,
        // which the camera app can only write through these grant flags.
        if (Build.VERSION.SDK_INT > 23) {
            // 授予 Uri 的读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 6)
    }

    private fun createUri(): Uri {
        tempFile = FileUtils.createTempFile("/carTask/Image/Temp/")
        // Up to API 23 a plain file Uri is used; later versions need a FileProvider Uri whose
        // authority, package name plus ".fileProvider", must match a declared provider.
        return if (Build.VERSION.SDK_INT <= 23) {
            Uri.fromFile(tempFile)
        } else {
            FileProvider.getUriForFile(this, "$packageName.fileProvider", tempFile!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 6 with RESULT_OK continues; a cancelled capture or any other request
        // releases the pending callbacks with null.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            val uri = imageUri
            if (uri != null) {
                try {
                    // API 21+ answers the array callback from onShowFileChooser and older versions
                    // answer the single-Uri callback; both receive the compressed file, not the
                    // original.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Luban.with(this)
                            .load(tempFile)
                            .ignoreBy(100)
                            .setCompressListener(object : OnCompressListener {
                                override fun onSuccess(file: File) {
                                    try {
                                        val path = Uri.fromFile(file)
                                        mUploadMessage?.onReceiveValue(arrayOf(path))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        mUploadMessage?.onReceiveValue(null)
                                    }
                                    // Cleared after one answer so a later chooser request does not
                                    // reuse a callback that has already been answered.
                                    mUploadMessage = null
                                }

                                override fun onStart() {
                                }

                                override fun onError(e: Throwable) {
                                }
                            })
                            .launch()
                    } else {
                        Luban.with(this)
                            .load(tempFile)
                            .ignoreBy(100)
                            .setCompressListener(object : OnCompressListener {
                                override fun onSuccess(file: File) {
                                    try {
                                        val path = Uri.fromFile(file)
                                        mUploadMessageUir?.onReceiveValue(path)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        mUploadMessageUir?.onReceiveValue(null)
                                    }
                                    mUploadMessageUir = null
                                }

                                override fun onStart() {
                                }

                                override fun onError(e: Throwable) {
                                }
                            })
                            .launch()
                    }
                } catch (e: Exception) {
                    // If setting up compression throws, both callbacks get null so the page is not
                    // left waiting.
                    e.printStackTrace()
                    clearData()
                }

            } else {
                clearData()
            }
        } else {
            clearData()
        }
    }

    private fun initUploadMessageUir(uploadMsg: ValueCallback<Uri>) {
        mUploadMessageUir?.onReceiveValue(null)
        mUploadMessageUir = null
        mUploadMessageUir = uploadMsg
    }

    private fun clearData() {
        // Answering null before clearing tells the page no file was chosen, which completes both
        // kinds of callback.
        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
        mUploadMessageUir?.onReceiveValue(null)
        mUploadMessageUir = null
    }

}
