/*
 * Shows a car-damage report web page in a WebView for a car id from the activity-shared
 * ReportViewModel, and answers the page's file-upload requests with a camera photo. When the page
 * asks for a file, the chrome client stores its callback, takePhoto checks the camera permission,
 * doTakePhoto writes the capture into a temp file, and onActivityResult compresses that file with
 * Luban and returns it through the stored callback. mUploadMessage serves the Lollipop-style
 * chooser and mUploadMessageUir the older single-Uri one, and clearData answers any pending
 * callback with null. Page scripts can also read the saved token or clear it and return to login.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view

import android.annotation.TargetApi
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.checkPermissions
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.openSetting
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.FileUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseFragment
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.viewmodel.ReportViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import java.io.File

import kotlinx.android.synthetic.main.fragment_report_car_broken.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ReportCarBrokenFragment : BaseFragment() {

    /**
     * Pending callback from onShowFileChooser; it is set to null after each answer so it is
     * answered at most once.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-Uri callback from the openFileChooser variants, replaced only through
     * initUploadMessageUir.
     */
    private var mUploadMessageUir: ValueCallback<Uri>? = null
    /**
     * Output target given to the camera; onActivityResult compresses only when it is non-null.
     */
    private var imageUri: Uri? = null
    /**
     * File behind imageUri; Luban reads the captured photo from here.
     */
    private var tempFile: File? = null
    /**
     * Taken from the activity's ViewModelProvider in initData, so it is shared with other
     * fragments of that activity.
     */
    private var mViewModel: ReportViewModel? = null

    /**
     * Lazy, so the dialog is built on first use; onDestroyView touches it, which builds it even if
     * no alert ever came.
     */
    private val mTipPopupDialog by lazy {
        TipPopupDialog(requireContext(), ::tapDialog)
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the camera result.
         */
        const val PHOTO_REQUEST_CAMERA = 6
    }

    override fun initView() {
    }

    override fun loadData() {
    }


    /**
     * Pending upload callbacks are answered with null before the WebView is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mTipPopupDialog.dismissDialog()

        clearData()

        web_view.removeAllViews()

        web_view.destroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs mViewModel from initData; if it is still null here, the ?. call skips observing
        // and no URL is ever loaded.
        startObserve()
    }

    override fun initData() {
        initWebView()
        initWebChromeClient()
        mViewModel = ViewModelProviders.of(activity!!).get(ReportViewModel::class.java)
    }

    /**
     * 观察者
     */
    private fun startObserve() {
        // Observed with this fragment as lifecycle owner; only ReportCommonParamsState is handled,
        // and its params entry at index 1 is used as the car id.
        mViewModel?.mReportState?.observe(this, Observer {
            when (it) {
                is ReportViewModel.ReportCommonParamsState -> {
                    loadUrl(it.params[1])
                }
            }
        })
    }

    private fun initWebView() {
        // Makes JsApi's methods callable from page scripts.
        web_view.addJavascriptObject(JsApi(), null)
    }


    private fun loadUrl(carId: String) {
        // carId is inserted through %s as is, without URL encoding.
        val url = String.format("https://app4.carreport.example/dist/#/car_damage_home?carId=%s", carId)
        web_view.loadUrl(url)
    }

    private fun initWebChromeClient() {
        web_view.webChromeClient = object : WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // A previous request still pending is answered with null first, since each WebView
                // file callback expects one answer.
                if (mUploadMessage != null) {
                    mUploadMessage?.onReceiveValue(null)
                    mUploadMessage = null
                }

                mUploadMessage = filePathCallback
                takePhoto()
                // Returning true means the result comes later through filePathCallback;
                // fileChooserParams is ignored, so every request opens the camera.
                return true
            }

            // Called by name from older WebView implementations
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            // acceptType is ignored; the camera always opens.
            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String
            ) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            // Overrides the older single-Uri chooser entry point; capture is ignored as well.
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                initUploadMessageUir(uploadMsg)
                takePhoto()
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // A null message shows nothing; otherwise the text goes into the single-button tip
                // dialog.
                message?.let {
                    mTipPopupDialog.setTipsContent(it)
                    mTipPopupDialog.showSingleBtn()
                    if (!mTipPopupDialog.isShowing) {
                        mTipPopupDialog.show()
                    }
                }

                // Cancelling at once lets the page's script continue without waiting for the user
                // to close the dialog.
                result?.cancel()
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // progress_bar is null-checked since the view may already be gone.
                progress_bar?.progress = newProgress
                progress_bar?.visibility =
                    if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }
    }

    private fun takePhoto() {
        // On grant the camera opens; on denial the settings page is offered, and on return the
        // permission is checked again, with a toast and clearData if it is still missing.
        activity?.checkPermissions(arrayOf(Permission.CAMERA), {
            doTakePhoto()
        }, {
            activity?.openSetting({
                if (!AndPermission.hasPermissions(this@ReportCarBrokenFragment, Permission.CAMERA)) {
                    requireContext().toast("\u62cd\u7167\u6743\u9650\u88ab\u62d2\u7edd\u6216\u8005\u7cfb\u7edf\u53d1\u751f\u9519\u8bef\u7533\u8bf7\u5931\u8d25,\u8bf7\u60a8\u5230\u8bbe\u7f6e\u9875\u9762\u624b\u52a8\u6388\u6743\uff0c\u5426\u5219\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff01")
                    clearData()
                } else {
                    doTakePhoto()
                }
            })
        })
    }

    /**
     * Grant flags are added only above API 23, the same range where createUri returns a
     * FileProvider content Uri instead of a file Uri.
     */
    fun doTakePhoto() {
        imageUri = createUri()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA)
    }

    /**
     * Example: on API 23 this gives a file Uri; on API 24 a content Uri under the authority
     * packageName + ".fileProvider", which must match the provider declared in the manifest.
     */
    private fun createUri(): Uri {
        tempFile = FileUtils.createTempFile("/carTask/Image/Temp/")

        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Uri.fromFile(tempFile)
        } else {
            FileProvider.getUriForFile(
                requireContext(),
                requireContext().packageName + ".fileProvider",
                tempFile!!
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other outcome, such as a cancelled capture or another request code, ends in
        // clearData so the page gets null.
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

            if (imageUri != null) {

                try {
                    // API 21 and above answer mUploadMessage with an array; below that,
                    // mUploadMessageUir gets a single Uri, matching the chooser API each WebView
                    // version uses.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // ignoreBy(100) sets Luban's size threshold below which the file is left
                        // uncompressed.
                        Luban.with(requireContext()).load(tempFile).ignoreBy(100)
                            .setCompressListener(object : OnCompressListener {
                                override fun onSuccess(file: File) {
                                    try {
                                        // The page receives a file Uri of Luban's output file, not
                                        // of tempFile.
                                        mUploadMessage?.onReceiveValue(arrayOf(Uri.fromFile(file)))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        mUploadMessage?.onReceiveValue(null)
                                    }

                                    // Cleared after answering so a later clearData does not answer
                                    // it a second time.
                                    mUploadMessage = null
                                }

                                override fun onStart() {

                                }

                                override fun onError(e: Throwable) {

                                }
                            }).launch()

                    } else {
                        Luban.with(requireContext()).load(tempFile).ignoreBy(100)
                            .setCompressListener(object : OnCompressListener {
                                override fun onSuccess(file: File) {
                                    try {
                                        mUploadMessageUir?.onReceiveValue(Uri.fromFile(file))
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
                            }).launch()
                    }
                } catch (e: Exception) {
                    // If starting compression throws, pending callbacks are released with null.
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

    /**
     * Replaces the pending single-Uri callback, answering the old one with null first so it is not
     * dropped unanswered.
     */
    private fun initUploadMessageUir(uploadMsg: ValueCallback<Uri>) {
        if (mUploadMessageUir != null) {
            mUploadMessageUir?.onReceiveValue(null)
            mUploadMessageUir = null
        }
        mUploadMessageUir = uploadMsg
    }


    /**
     * Does nothing when no callback is pending; used on denial, cancel, failure and view
     * destruction.
     */
    private fun clearData() {
        if (mUploadMessage != null) {
            mUploadMessage?.onReceiveValue(null)
            mUploadMessage = null
        }

        if (mUploadMessageUir != null) {
            mUploadMessageUir?.onReceiveValue(null)
            mUploadMessageUir = null
        }
    }

    private fun tapDialog(cancel: Boolean, type: Int) {
    }

    override fun dismissLoading() {
    }

    override fun showLoading(tips: String) {
    }

    private inner class JsApi {
        @JavascriptInterface
        fun getToken(msg: Any?): String {
            // msg is ignored; the page gets the token stored in preferences.
            return PreferencesUtils.getToken()
        }

        @JavascriptInterface
        fun tokenInvalid(msg: Any?) {
            // The token is set to an empty string, then the login screen is started and the
            // hosting activity finished.
            PreferencesUtils.setToken("")
            activity?.let {
                it.startActivity(Intent(it, LoginActivity::class.java))
            }
            activity?.finish()
        }
    }

    /**
     * Layout that provides web_view and progress_bar through synthetic view access.
     */
    override fun getLayoutId() = R.layout.fragment_report_car_broken
}
