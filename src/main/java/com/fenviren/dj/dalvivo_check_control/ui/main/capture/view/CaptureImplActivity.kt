/*
 * Turns a scan result into a launch of ChargingActivity for the car, plate and work number passed
 * in through extras. initCreate registers the activity with AppManager, creates the
 * CaptureViewModel, observes its state and then requests the supported brand list, whose names are
 * shown as a tip. A manual-input result opens ChargingActivity at once, while a scanned result is
 * parsed into a brand code and an operator id and sent to the ViewModel for company details.
 * mDecodeResult and mBrandCode are written in showDecodeResult and read when ChargingCompanyState
 * arrives, so they must be set before the company request is made.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.capture.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.view.View

import com.dalvivo.zxing.android.CaptureActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.handleDecode
import com.fenviren.dj.dalvivo_check_control.common.extra.handleXXDecode
import com.fenviren.dj.dalvivo_check_control.common.extra.isLegalDecode
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.capture.viewmodel.CaptureViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingExtraBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view.ChargingActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.LoadingDialog

import me.jessyan.autosize.internal.CustomAdapt

/**
 * 自定义扫码页面
 */
class CaptureImplActivity : CaptureActivity(), CustomAdapt {
    private val mLoadingDialog by lazy { LoadingDialog(this) }
    /**
     * Null until initVM runs inside initCreate, and every use goes through ?., so a call made
     * before then does nothing.
     */
    private var mViewModel: CaptureViewModel? = null
    /**
     * Holds the bar configured by setStatusBar.
     */
    private var mBaseImmersionBar: ImmersionBar? = null
    /*车牌号*/
    private val mPlateNum: String by extraDelegate("plateNumber", "")

    /*作业编号*/
    private val mWorkNo by extraDelegate("workNo", "")

    /*车辆编号*/
    private val mCarId by extraDelegate("carId", "")

    /*返回扫码结果*/
    private var mDecodeResult: String? = null

    /*品牌code*/
    private var mBrandCode: String? = null

    /*经销商code*/
    private val mCompanyCode by extraDelegate("companyCode", "")

    /*充电提示*/
    private val mOpenChargingRemind: String by extraDelegate("openChargingRemind", "false")

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
        // Undoes the addObserver call in initVM, just as finishActivity below undoes addActivity
        // in initCreate.
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
        //退出activity
        AppManager.instance.finishActivity(this)
    }

    override fun initCreate() {
        super.initCreate()
        // Order matters here: startObserve reads mViewModel, so initVM must run first, and the
        // observer is attached before the brand request is issued.
        AppManager.instance.addActivity(this)
        //初始化vm
        initVM()
        //监听
        startObserve()
        //请求充电品牌列表
        getSupportBrandList()
    }

    override fun handleView() {
        super.handleView()
        setStatusBar(R.color.cB3ffffff, headerBarView)
    }

    /**
     * Together with isBaseOnWidth, returning 0 makes AndroidAutoSize adapt this screen by width
     * using the global design size.
     */
    override fun getSizeInDp(): Float {
        return 0f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    /*自定义二维码扫码结果同时自由定制不同界面*/
    override fun showDecodeResult(result: String?) {
        super.showDecodeResult(result)
        // Kept so the ChargingCompanyState branch can pass the raw result on.
        mDecodeResult = result
        // In this branch the decode, brand and company fields are sent empty, and this screen
        // stays open because finish is not called.
        if (result == "manual_input") {//手动输入

            ChargingExtraBean(
                mCarId,
                mPlateNum,
                mOpenChargingRemind,
                "",
                "",
                "",
                "",
                mWorkNo
            ).apply {
                //路由
                startActivity(
                    Intent(this@CaptureImplActivity, ChargingActivity::class.java)
                        .putExtra("chargingInfo", GsonUtils.toJson(this))
                )
            }

        } else {
            var xxcode = ""
            var cooperationOperatorId = ""
            // When a company code arrives in the extras, it becomes the operator id as is, and
            // only the brand code comes from the scan. An empty brand code here later blocks
            // navigation in the observer.
            if (mCompanyCode.isNotEmpty()) {//直接经销商code：cooperationOperatorId
                cooperationOperatorId = mCompanyCode
                xxcode = result.handleXXDecode() ?: ""
                mBrandCode = xxcode
            } else {
                // Only a result that isLegalDecode reports as true goes on to parsing; false or
                // null shows "识别失败" and restarts scanning through initResume before any company
                // lookup.
                if (result.isLegalDecode() != true) {
                    toast("识别失败")
                    initResume()
                    return
                }
                val decodeResult = result.handleDecode()
                //品牌code.经销商code
                if (!decodeResult.isNullOrEmpty() && decodeResult.contains(".")) {
                    // Example: a decoded "AB.12" gives brand "AB" and operator "12". "A.B.C"
                    // splits into three parts, so both stay empty and getChargingCompany sends no
                    // request.
                    val list = decodeResult.split(".")
                    if (list.size == 2) {
                        xxcode = list[0]
                        cooperationOperatorId = list[1]
                        mBrandCode = xxcode
                    }
                }
            }
            //经销商信息
            getChargingCompany(cooperationOperatorId)
        }
    }

    /**
     * 展示
     */
    fun showLoading(tips: String) {
        // The tips are set before show so the dialog opens with the current text.
        mLoadingDialog.setLoadingTips(tips)
        mLoadingDialog.show()
    }

    /**
     * 取消
     */
    fun dismissLoading() {
        mLoadingDialog.dismissDialog()
    }

    /*创建Viewmodel*/
    private fun initVM() {
        mViewModel =
            ViewModelProviders.of(this)
                .get(CaptureViewModel::class.java)
        // Registers the ViewModel for this activity's lifecycle events; the registration is
        // removed in onDestroy.
        lifecycle.addObserver(mViewModel!!)
    }

    /**
     * 开始监听
     */
    fun startObserve() {
        // Bound to this activity, so updates stop once it is destroyed.
        mViewModel?.mCaptureSate?.observe(this, object : Observer<State> {
            override fun onChanged(state: State?) {
                state?.run {
                    when (this) {
                        is LoadingState -> {
                            showLoading(getString(resId))
                        }
                        is LoadedState -> {
                            dismissLoading()
                        }
                        is CaptureViewModel.ChargingCompanyState -> {
                            // When mBrandCode is empty, the company result is ignored and the scan
                            // screen stays open.
                            if (!mBrandCode.isNullOrEmpty()) {
                                ChargingExtraBean(
                                    mCarId,
                                    mPlateNum,
                                    mOpenChargingRemind,
                                    mDecodeResult ?: "",
                                    mBrandCode ?: "",
                                    companyBean?.cooperationOperatorId ?: "",
                                    companyBean?.companyName ?: "",
                                    mWorkNo
                                ).apply {
                                    //路由
                                    this@CaptureImplActivity.startActivity(
                                        Intent(this@CaptureImplActivity, ChargingActivity::class.java)
                                            .putExtra("chargingInfo", GsonUtils.toJson(this))
                                    )
                                    // Closes the scanner after the launch, unlike the manual-input
                                    // branch.
                                    finish()
                                }
                            }
                        }
                        is CaptureViewModel.ChargingBrandState -> {//得到品牌列表
                            // Joins the company names with "、" placed only between items. n counts
                            // the names appended so far, so for three names A, B and C the result
                            // is "A、B、C". A null or empty list gives an empty tip.
                            val builder = StringBuilder()
                            var n = 0
                            chargingBrandList?.forEach {
                                builder.append(it.companyName)
                                if (++n < chargingBrandList.size) {
                                    builder.append("、")
                                }
                            }
                            setSupportBrandTips(builder.toString())
                        }
                        is ErrorState -> {//错误数据返回
                            // initResume is called before the toast so the screen can take a new
                            // scan after the error.
                            initResume()
                            toast(errorMsg)
                        }
                    }
                }
            }
        })
    }

    private fun setStatusBar(colorId: Int, viewBar: View? = null) {
        mBaseImmersionBar =
            ImmersionBar.with(this)
                .statusBarColor(colorId)
                .statusBarDarkFont(true, 0.2f)
        // The header view is attached only when one is given, and init then applies the color and
        // dark-font settings.
        if (null != viewBar)
            mBaseImmersionBar?.statusBarView(viewBar)
        mBaseImmersionBar?.init()
    }

    /**
     * 获取支持的充电品牌列表
     */
    private fun getSupportBrandList() {
        mViewModel?.getBrandList()
    }

    /**
     * 获取经销商信息
     */
    private fun getChargingCompany(companyCode: String) {
        // Skips the request for an empty code, which happens whenever parsing produced no operator
        // id.
        if (companyCode.isNotEmpty()) {
            mViewModel?.getChargingCompany(companyCode)
        }
    }
}
