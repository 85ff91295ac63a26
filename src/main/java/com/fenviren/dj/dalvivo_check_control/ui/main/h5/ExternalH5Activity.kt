/*
 * Hosts a DWebView that shows either a URL passed in by the caller or one of several fixed pages
 * chosen by a source extra, and routes the page's file-upload requests to the system camera. When
 * the page asks for a file, a WebChromeClient hook stores the page's ValueCallback, checks camera
 * permission and starts the camera with an output Uri that points at a new temp file.
 * onActivityResult then compresses that file with Luban and passes its Uri back through the stored
 * callback. The two callback fields, imageUri and tempFile carry state across this round trip, and
 * every path that does not deliver a photo answers the pending callbacks with null through
 * clearData. JS alerts, the page title and load progress are shown in native views.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.h5

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.checkPermissions
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.openSetting
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.FileUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

import com.yanzhenjie.permission.AndPermission

import java.io.File

import kotlinx.android.synthetic.main.activity_external_h5.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import wendu.dsbridge.DWebView

/**
 * Describe:H5活动
 */
class ExternalH5Activity : BaseActivity() {

    companion object {
        /**
         * Request code sent with the camera intent and matched in onActivityResult; a result with
         * any other code ends in clearData.
         */
        const val PHOTO_REQUEST_CAMERA = 6
        /**
         * Values of the h5Source extra; initData maps repair and approval to fixed pages, and any
         * other non-empty value, noScore included, goes to the default page.
         */
        const val H5_SOURCE_REPAIR = "repair"
        const val H5_SOURCE_APPROVAL = "approval"
        const val H5_SOURCE_NO_SCORE = "noScore"
    }

    /**地址*/
    private val mUrl by extraDelegate("externalH5Url", "")
    /**
     * Empty means the caller gave its own URL in mUrl; non-empty selects one of the fixed pages.
     */
    private val mSource by extraDelegate("h5Source", "")
    /**
     * Pending callback from onShowFileChooser; answered with an array of Uris on API 21 and above.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Pending callback from the older openFileChooser overloads; answered with a single Uri below
     * API 21.
     */
    private var mUploadMessageUir: ValueCallback<Uri>? = null
    /**
     * Set just before the camera starts; onActivityResult only checks it for null, and compression
     * reads tempFile.
     */
    private var imageUri: Uri? = null
    private var tempFile: File? = null

    private val mTipPopupDialog: TipPopupDialog by lazy { TipPopupDialog(this, ::tapDialog) }

    override fun getLayoutId(): Int = R.layout.activity_external_h5

    /**
     * Pending callbacks are answered with null before the view is torn down, and child views are
     * removed before destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTipPopupDialog.dismissDialog()
        clearData()
        web_view.removeAllViews()
        web_view.destroy()
    }

    override fun initView() {
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        initWebChromeClient()
        // The caller-URL path registers JsApi with a null namespace and keeps WebView's default
        // settings, because initWebSetting runs only for the fixed pages.
        if (mSource.isEmpty()) {
            web_view.addJavascriptObject(JsApi(this), null)
            web_view.loadUrl(mUrl)
        } else {
            initWebSetting()
            when (mSource) {
                // Both fixed entry pages carry the stored token as a query parameter, read when
                // the page loads.
                H5_SOURCE_REPAIR -> web_view.loadUrl("http://h5.example/#/entry?type=repair&status=0&token=${PreferencesUtils.getToken()}")
                H5_SOURCE_APPROVAL -> web_view.loadUrl("http://h5.example/#/entry?type=checkup&status=0&actionType=checkup&token=${PreferencesUtils.getToken()}")
                else -> web_view.loadUrl("http://pages.example/h5/carservice/why_no_score.html")
            }
        }
    }

    override fun initListener() {
        // The back icon and the hardware back key both step back through web history first and
        // only close the activity when there is no history left.
        iv_web_back.clickWithTrigger {
            if (web_view.canGoBack()) web_view.goBack() else finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化WebSetting
     */
    private fun initWebSetting() {
        // Enables JavaScript, DOM storage and multiple windows; LOAD_NO_CACHE makes each load go
        // to the network even though app cache is switched on.
        val settings: WebSettings = web_view.settings
        settings.javaScriptEnabled = true
        settings.setSupportZoom(false)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(true)
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND)

        settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    /**
     * 初始化WebChromeClient
     */
    private fun initWebChromeClient() {
        web_view.webChromeClient = object : WebChromeClient() {

            // Only one chooser request is kept at a time: an earlier unanswered one is cancelled
            // with null before the new callback is stored.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
                mUploadMessage = filePathCallback
                takePhoto()
                // Returning true tells WebView that the app will answer filePathCallback itself.
                return true
            }

            // These overloads are not overrides, and each one stores the single-Uri callback the
            // same way before starting the camera.
            @Suppress("UNUSED", "UNUSED_PARAMETER")
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            @Suppress("UNUSED", "UNUSED_PARAMETER")
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            @Suppress("UNUSED", "UNUSED_PARAMETER")
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                message?.let {
                    mTipPopupDialog.setTipsContent(it)
                    mTipPopupDialog.showSingleBtn()
                    if (!mTipPopupDialog.isShowing) mTipPopupDialog.show()
                }
                // cancel returns the page's alert call at once, while the message stays in the
                // native dialog, which is reused and only shown if it is not already open.
                result?.cancel()
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progress_bar.progress = newProgress
                // At 100 the bar is hidden; any lower value shows it again, so a new navigation
                // brings it back.
                progress_bar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title clears the header rather than keeping the previous page's title.
                tv_title.text = title ?: ""

            }
        }
    }

    /**拍照*/
    private fun takePhoto() {
        // On denial the user is sent to settings; on return the permission is checked again, and
        // the pending callbacks are cancelled only if it is still missing.
        checkPermissions(arrayOf(Manifest.permission.CAMERA), onGranted = { doTakePhoto() },
                onDenied = {
                    openSetting {
                        if (!AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
                            toast("拍照权限被拒绝或者系统发生错误申请失败,请您到设置页面手动授权，否则功能无法正常使用！")
                            clearData()
                        } else doTakePhoto()
                    }
                })
    }

    /**调拍照*/
    fun doTakePhoto() {
        //让系统的照相机进行拍照
        //将零时文件，转化为uri
        imageUri = createUri()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // These flags match createUri: above M the output is a FileProvider content Uri that the
        // camera app needs rights to write, while at M and below it is a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // The camera writes the full image to tempFile through this Uri, so the data intent in
        // onActivityResult is never read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA)
    }

    /**创建uri*/
    private fun createUri(): Uri {
        //生成一个零时文件
        tempFile = FileUtils.createTempFile("/carTask/Image/Temp/")
        var uri: Uri
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(tempFile)
        } else {
            // The authority is the package name plus ".fileProvider" and has to match the provider
            // declared for the app.
            uri = FileProvider.getUriForFile(this, packageName + ".fileProvider", tempFile!!)
        }
        return uri
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled capture, any other request code or a null imageUri all end in clearData, so
        // the page receives null.
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            //压缩照片后回传给网页
            if (imageUri != null) {
                try {
                    // The API level decides which callback receives the result: 21 and above use
                    // the array callback from onShowFileChooser, lower levels the single-Uri one.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Luban leaves images at or below 100 KB uncompressed and calls onSuccess
                        // with the output file after launch.
                        Luban.with(this)
                                .load(tempFile)
                                .ignoreBy(100)
                                .setCompressListener(object : OnCompressListener {
                                    override fun onSuccess(file: File) {
                                        try {
                                            val uri = Uri.fromFile(file)
                                            mUploadMessage?.onReceiveValue(arrayOf(uri))
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            mUploadMessage?.onReceiveValue(null)
                                        }

                                        // Cleared after answering, so a later clearData cannot
                                        // answer the same callback a second time.
                                        mUploadMessage = null
                                    }

                                    override fun onError(e: Throwable) {
                                    }

                                    override fun onStart() {
                                    }
                                }).launch()
                    } else {
                        Luban.with(this)
                                .load(tempFile)
                                .ignoreBy(100)
                                .setCompressListener(object : OnCompressListener {
                                    override fun onSuccess(file: File) {
                                        try {
                                            val uri = Uri.fromFile(file)
                                            mUploadMessageUir?.onReceiveValue(uri)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            mUploadMessageUir?.onReceiveValue(null)
                                        }

                                        mUploadMessageUir = null
                                    }

                                    override fun onError(e: Throwable) {
                                    }

                                    override fun onStart() {
                                    }
                                }).launch()
                    }
                } catch (e: Exception) {
                    // Only exceptions thrown while setting up the compression are caught here;
                    // failures after launch go to onError.
                    e.printStackTrace()
                    clearData()
                }
            } else clearData()
        } else {
            clearData()
        }
    }

    private fun initUploadMessageUir(uploadMsg: ValueCallback<Uri>) {
        // Same replacement rule as onShowFileChooser, applied to the single-Uri callback.
        mUploadMessageUir?.onReceiveValue(null)
        mUploadMessageUir = null
        mUploadMessageUir = uploadMsg
    }

    /**
     * 清除数据
     */
    private fun clearData() {
        // Null tells WebView the chooser was cancelled, which lets the page open it again; both
        // fields are then cleared so each callback is answered only once.
        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
        mUploadMessageUir?.onReceiveValue(null)
        mUploadMessageUir = null
    }

    fun tapDialog(cancel: Boolean, type: Int) {

    }
}
