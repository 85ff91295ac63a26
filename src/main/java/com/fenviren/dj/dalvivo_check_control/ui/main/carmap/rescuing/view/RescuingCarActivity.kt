/*
 * Runs the screen for a rescue work order on top of CarMapActivity. It loads the order detail and
 * lets the worker transfer the order, call the user, open the details, photograph the car on
 * arrival, start a remote rescue, choose a nearby point to return the car, and end the rescue.
 * Taps open dialogs or child activities, and the photo and return-car results come back through
 * onActivityResult. Every view-model outcome arrives on the single mRescueSate stream, and
 * startObserve picks the UI reaction by state type. Start requests go out only once mParkingLatLng
 * is known, and each carries a within-500-metres arrival flag.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Handler

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivityForResult
import com.fenviren.dj.dalvivo_check_control.common.extra.startSipCall
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.view.RescueInfoActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.view.TransferActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel.RescuingCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel.RescuingCarViewModel.FinishRescueState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel.RescuingCarViewModel.RescueInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel.RescuingCarViewModel.RescuingParkingInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel.RescuingCarViewModel.StartRescueState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.SipCallActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.view.CarMapActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CallTipsDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import kotlinx.android.synthetic.main.activity_rescuing_car.*

/**
 * @desc  救援工单
 */
class RescuingCarActivity: CarMapActivity<RescuingCarViewModel>() {

    // Both dialogs are built lazily, and their button callbacks go to tapCallTipsDialog and
    // tapTipPopupDialog. onDestroy touches both, so each is built by then at the latest.
    private val mCallTipsDialog: CallTipsDialog by lazy { CallTipsDialog(this, ::tapCallTipsDialog) }
    private val mTipPopupDialog: TipPopupDialog by lazy { TipPopupDialog(this, ::tapTipPopupDialog) }

    // Both markers are released in onDestroy through the clear helpers.
    internal var mRescueCarMarker: Marker? = null
    internal var mRescuingParkingMarker: Marker? = null

    // Passed on as "taskType" when opening RescuingNearParkingActivity.
    internal var mTaskType: String? = null

    // While null, the call icon does nothing. second goes to the call dialog as the SIP call info,
    // and first is passed to startSipCall.
    internal var mUserInfoPair: Pair<String, String>? = null
    // true - 当前位置距停车点500米以内
    private fun getMArrived(): Boolean = AMapUtils.calculateLineDistance(LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble()), mParkingLatLng) <= 500

    // Keyed by photo slot and seeded with nulls by initRescuePhotoMap. A successful photo result
    // replaces it whole.
    internal var mRescuePhotoMap: HashMap<Int, Any?> = HashMap()

    override fun providerVMClass(): Class<RescuingCarViewModel> = RescuingCarViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_rescuing_car

    // mTimerHandler lives in the companion object and outlives this activity. Without
    // removeCallbacks, mTimerRunnable would keep reposting itself every second after the screen is
    // gone.
    override fun onDestroy() {
        super.onDestroy()
        clearRescueCarMarker()
        clearRescuingParkingMarker()
        mTimerHandler.removeCallbacks(mTimerRunnable)
        mCallTipsDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
        mRescuePhotoMap.clear()
    }

    override fun onResume() {
        super.onResume()
        // Paired with setUMPageEnd in onPause under the same page name, so the time on this page
        // is measured between resume and pause.
        setUMPageStart("救援工单")
    }

    override fun onPause() {
        super.onPause()
        setUMPageEnd("救援工单")
    }

    override fun initView() {
        super.initView()

    }

    override fun initData() {
        super.initData()

        initRescuePhotoMap()
    }


    override fun initListener() {
        super.initListener()
        /**
         *  转单
         */
        tv_transfer.clickWithTrigger {
            startActivity<TransferActivity>(
                Pair("taskNo", mTaskNo),
                Pair("carId", mCarId)
            )
        }
        /**
         *  联系用户
         */
        iv_call.clickWithTrigger {
            mUserInfoPair?.let {
                mCallTipsDialog.setSipCallInfo(it.second)
                mCallTipsDialog.show()
            }
        }
        /**
         *  救援详情
         */
        cl_rescue_car_info.clickWithTrigger {
            setUMEvent("救援工单", "救援详情", "点击")
            // Falls back to _mTaskNo when mTaskNo is empty. With mTaskNo "", the detail screen
            // receives _mTaskNo instead.
            startActivity<RescueInfoActivity>(
                Pair("taskNo", if (mTaskNo.isEmpty()) _mTaskNo else mTaskNo),
                Pair("plateNumber", tv_plate_num.getTextContent())
            )
        }
        /**
         *  到场拍照、救援完成
         */
        btn_rescue.clickWithTrigger {
            // The same button does two jobs, chosen by its current label. If it reads
            // rescuing_car_end, ending goes through a confirm dialog. Otherwise photo capture
            // opens at the first slot.
            if (it.getTextContent() == getString(R.string.rescuing_car_end)) {
                mTipPopupDialog.setBtnContent(strSure = getString(R.string.dialog_sure))
                mTipPopupDialog.setTipsContent("确定结束救援？")
                mTipPopupDialog.show()
            } else {
                setUMEvent("救援工单", "救援到场拍照", "点击")

                startTakePhoto(PHOTO_FIRST)
            }
        }
        /**
         *  远程救援
         */
        tv_rescue_car_remotely.clickWithTrigger {
            setUMEvent("救援工单", "救援远程救援，无需拍照", "点击")

            // Remote rescue skips the photo step entirely and sends the "remote" type.
            startRescueRemotely()
        }
        /**
         * 就近帮你还车
         */
        ll_help_return_car.clickWithTrigger {
            // The answer comes back under REQUEST_CODE_RETURN_CAR, and only an OK result is acted
            // on.
            startActivityForResult<RescuingNearParkingActivity>(
                REQUEST_CODE_RETURN_CAR,
                Pair("carId", mCarId),
                Pair("taskType", mTaskType)
            )
        }
    }

    override fun loadData() {
        super.loadData()
        getRescueDetail()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mRescueSate?.observe(this, Observer { state ->
            when (state) {
                is LoadingState -> {
                    showLoading(getString(state.resId))
                }
                is LoadedState -> {
                    dismissLoading()
                }
                is RescueInfoState -> {
                    setRescueInfo(state.rescueInfo)

                    // getBleMac runs after every detail load, including the reload that follows a
                    // successful start.
                    getBleMac()
                }
                is StartRescueState -> {
                    toast("成功开始救援")

                    // Reloads the order detail after the start succeeds, so the screen reflects
                    // the new order state.
                    getRescueDetail()
                    // 获取弹框信息
                    getPopWorkData()
                }
                is FinishRescueState -> {
                    toast("成功结束救援")
                    finish()
                }
                is RescuingParkingInfoState -> {

                }
                is ErrorState -> {
                    toast(state.errorMsg)

                    // Only RESCUING_AUTO_END closes the screen. Every other error just shows its
                    // message.
                    if (state.errorCode == ErrorStatus.RESCUING_AUTO_END) {
                        finish()
                    }

                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is dropped for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> {
                // Expects a bundle "photoInfo" holding a serializable "photoMap". If any step
                // yields null, nothing happens and the rescue does not start.
                val serializableMap = data?.getBundleExtra("photoInfo")?.getSerializable("photoMap") as SerializableMap?
                serializableMap?.map?.let {
                    mRescuePhotoMap = it
                    startRescue()
                }
            }
            REQUEST_CODE_RETURN_CAR -> {
                handleHelpReturnCarView()

                getRescueDetail()
            }
        }
    }


    /**
     * 联系客户
     */
    private fun contactUser() {
        mViewModel?.contactUser(mTaskNo, System.currentTimeMillis())
    }
    /**
     * 初始化拍摄救援到场车辆的照片（n张）
     */
    internal fun initRescuePhotoMap() {
        // With mPhotoArray {1, 2, 3}, the map becomes {1=null, 2=null, 3=null}.
        mPhotoArray.forEach {
            mRescuePhotoMap[it] = null
        }
    }
    /**
     * 到场拍照后开始救援
     */
    private fun startRescue() {
        // Proceeds only when getPathList returns non-null and the parking location is known. The
        // arrival flag is true when the straight-line distance from the stored PreferencesUtils
        // position to mParkingLatLng is at most 500 m: 480 m gives true, 520 m gives false.
        getPathList()?.let {
            if (mParkingLatLng == null) return
            mViewModel?.startRescue(mTaskNo, getMArrived(), mRescueTypes[1], it)
        }
    }
    /**
     *  发起远程救援
     */
    private fun startRescueRemotely() {
        if (mParkingLatLng == null) return
        // Same guard as startRescue, but no photo paths are sent and the type is index 0,
        // "remote".
        mViewModel?.startRescue(mTaskNo, getMArrived(), mRescueTypes[0])
    }
    /**
     *  结束工单救援
     */
    private fun finishRescue() {
        mViewModel?.finishRescue(mTaskNo)
    }

    /**
     * 获取车辆的救援停车点信息
     */
    private fun getRescuingParkingInfo() {
        mViewModel?.getRescuingParkingInfo(mCarId ?:"")
    }

    /**
     *  提示结束救援
     */
    private fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        // Cancel does nothing, and type is not used. Confirming calls finishRescue, whose
        // FinishRescueState closes the screen.
        when(cancel) {
            true -> {

            }
            false -> {
                finishRescue()
            }
        }
    }
    /**
     *  电话联系用户
     */
    private fun tapCallTipsDialog(boolean: Boolean, phone: String?) {
        // On confirm with a phone, the contact is first reported with the current time in
        // milliseconds, then the SIP call starts using user role index 1 and call source index 0.
        when(boolean) {
            true -> {
                if (phone == null) return
                contactUser()

                startSipCall(phone, null, null, mUserInfoPair?.first, SipCallActivity.mUserRoleArray[1], SipCallActivity.mCallSourceArray[0])
            }
            false -> {
                // 取消
            }
        }
    }

    companion object {
        // 拍摄
        const val REQUEST_CODE_TAKE_PHOTO = 18
        /**
         * Each code tells onActivityResult which child activity answered.
         */
        const val REQUEST_CODE_RETURN_CAR = 19

        /**
         * Handler() binds to the thread of first access. Being in the companion, it is shared by
         * all instances of this screen.
         */
        internal val mTimerHandler: Handler by lazy { Handler() }
        /**
         * Once posted, it sends a "timeActivity" bus message and reposts itself every 1000 ms
         * until onDestroy removes it.
         */
        internal val mTimerRunnable: Runnable = object : Runnable {
            override fun run() {
                StringBusState("timeActivity", "").sendBusMsg()
                mTimerHandler.postDelayed(this, 1000)
            }
        }
        // 拍摄
        val mPhotoArray: IntArray = intArrayOf(1, 2, 3)
        const val PHOTO_FIRST = 1
        const val PHOTO_SECOND = 2
        const val PHOTO_THIRD = 3

        /**
         * Index 0 ("remote") is used by startRescueRemotely and index 1 ("arrived") by
         * startRescue.
         */
        val mRescueTypes: ArrayList<String> = arrayListOf("remote", "arrived")
    }
}
