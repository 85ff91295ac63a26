/*
 * Collects the five after-cleaning photos of a task, uploads them, and completes the work order.
 * It shares the activity-scoped CleanViewModel with CleanActivity, so a photo map the activity
 * passes on arrives here as a PhotoInfoMapState. This fragment acts only on maps tagged
 * "cleanAfter", and only when the incoming map differs from the one it holds. The finish button
 * completes the order only when every position's value starts with "http", and a
 * FinishCleanAfterPhotoState then closes the activity. Task number and car id come from the
 * fragment arguments, and without them upload and finish do nothing.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel
import kotlinx.android.synthetic.main.fragment_clean_after.view.*

class CleanAfterFragment : BaseFragment(), View.OnClickListener {

    // 此fragment独有数据
    private var mCarId: String? = null
    private var mTaskNo: String? = null

    // Obtained from the activity's ViewModelProviders scope, so it is the same instance
    // CleanActivity writes photo results into.
    private var mCleanViewModel: CleanViewModel? = null

    // Replaced wholesale by the map from PhotoInfoMapState, so its contents are whatever the photo
    // screen last returned for all positions.
    internal var mCleanAfterMap = hashMapOf<Int, Any?>()   // 用于存储从photoFragment返回的value值
    // Accumulates the non-http values seen at upload time; entries are only added or overwritten,
    // never removed, until the view is destroyed.
    internal var mCleanAfterLocalMap = hashMapOf<Int, Any?>()  // 用于存储在photoFragment返回的路径不是http url的值

    override fun onDestroyView() {
        super.onDestroyView()
        // Both maps belong to this fragment's view, so returning to it starts over from
        // initCleanAfterMap.
        mCleanAfterMap.clear()
        mCleanAfterLocalMap.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clean_after
    }

    override fun initView() {
        mCleanViewModel = ViewModelProviders.of(this.activity!!).get(CleanViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing needs mCleanViewModel set by initView; if it is still null here, the safe call
        // skips registration and no state reaches this fragment.
        startObserve()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Missing arguments leave both ids null, which later turns upload and finish into no-ops.
        arguments?.let {
            mTaskNo = it.getString("taskNo")
            mCarId = it.getString("carId")
        }
    }

    override fun initData() {
        initCleanAfterMap()
        view?.tv_title?.text = "清洗完成拍照"
        view?.tv_transfer?.text = "清洁标准"
        view?.tv_transfer?.visibility = View.VISIBLE
    }

    override fun loadData() {

    }

    override fun initListener() {
        super.initListener()
        view?.iv_back?.clickWithTrigger { Navigation.findNavController(it).popBackStack() }
        view?.tv_transfer?.clickWithTrigger {
            activity?.run {
                startActivity(Intent(this, CleanStandardH5Activity::class.java))
            }
        }

        view?.btn_finish_clean?.clickWithTrigger {
            // 只有全部拍完照片才可完成工单
            val locationMap = mCleanAfterMap.filter { it.value.toString().startsWith("http") }
            // Example: four http values plus one local path gives a count of 4, below 5, so the
            // user is told to take every photo and nothing is sent; a null value becomes the
            // string "null" and also fails the prefix test.
            if (locationMap.size < CleanActivity.mCleanArray.size) {
                requireContext().toast("拍摄全部照片才可完成工单～")
                return@clickWithTrigger
            }
            finishCleanAfterPhoto()
        }
        view?.iv_left_after?.setOnClickListener(this)
        view?.iv_right_after?.setOnClickListener(this)
        view?.iv_dash_board_after?.setOnClickListener(this)
        view?.iv_water_cup_after?.setOnClickListener(this)
        view?.iv_car_rear_seat_after?.setOnClickListener(this)
    }


    // Empty, so the Loading and Loaded states observed below have no visible effect in this
    // fragment.
    override fun showLoading(tips: String) {
    }

    override fun dismissLoading() {
    }


    /**
     * 观察者模式
     */
    private fun startObserve() {
        mCleanViewModel?.run {
            mCleanState?.observe(this@CleanAfterFragment, Observer { state ->
                state?.run {
                    // PhotoInfoMapState is handled only when its source is "cleanAfter", which
                    // leaves results from other photo sources to other observers.
                    when (this) {
                        is CleanViewModel.PhotoInfoMapState -> {
                            // 当从photoFragment 中获取到拍摄图片数据时,判断数据同时更新UI
                            if (photoSource == "cleanAfter") {
                                // Structural map comparison: the same entries re-delivered do not
                                // cause a second upload.
                                if (hashMap != mCleanAfterMap) {
                                    // 拍完照片回调之后，map发生变化，替换当前map
                                    mCleanAfterMap = hashMap
                                    // 上传照片
                                    uploadCleanAfterPhoto()
                                } else {
                                    resetNullValueView()
                                }
                            }
                        }
                        is LoadingState -> {
                            showLoading(getString(resId))
                        }
                        is LoadedState -> {
                            dismissLoading()
                        }
                        is CleanViewModel.UploadCleanAfterPhotoState -> {
                            // The upload response is passed on for display; the held maps are not
                            // changed here.
                            showCleanAfterPhoto(cleanAfterPhotoBean)
                        }
                        is CleanViewModel.FinishCleanAfterPhotoState -> {
                            activity?.finish()
                        }
                    }
                }
            })
        }
    }

    /**
     * 初始化cleanAfter map,每个方位默认为空
     */
    private fun initCleanAfterMap() {
        // Used only for its side effect: it gives all five positions a null entry, so the map
        // starts with five keys and none counts as a URL.
        CleanActivity.mCleanArray.map {
            mCleanAfterMap[it] = null
        }
    }

    /**
     * 上传清洗完成照片
     */
    private fun uploadCleanAfterPhoto() {
        val carLeft = mCleanAfterMap[CleanActivity.CAR_LEFT]
        val carRight = mCleanAfterMap[CleanActivity.CAR_RIGHT]
        val carInner = mCleanAfterMap[CleanActivity.CAR_INNER]
        val waterCup = mCleanAfterMap[CleanActivity.CAR_WATER_CUP]
        val carBackSeat = mCleanAfterMap[CleanActivity.CAR_REAR_SEAT]
        // A value whose string form lacks "http" is recorded as local, and this includes a null
        // entry, whose string form is "null".
        if (!carLeft.toString().contains("http")) mCleanAfterLocalMap[CleanActivity.CAR_LEFT] = carLeft
        if (!carRight.toString().contains("http")) mCleanAfterLocalMap[CleanActivity.CAR_RIGHT] = carRight
        if (!carInner.toString().contains("http")) mCleanAfterLocalMap[CleanActivity.CAR_INNER] = carInner
        if (!waterCup.toString().contains("http")) mCleanAfterLocalMap[CleanActivity.CAR_WATER_CUP] = waterCup
        if (!carBackSeat.toString().contains("http")) mCleanAfterLocalMap[CleanActivity.CAR_REAR_SEAT] = carBackSeat
        mTaskNo?.let {
            // All five values are sent as strings, so an untaken position goes up as "null", and
            // nothing is sent when mTaskNo is null.
            mCleanViewModel?.uploadCleanAfterPhoto(it, carLeft.toString(), carRight.toString(), carInner.toString(),
                    waterCup.toString(), carBackSeat.toString())
        }
    }


    /**
     * 完成清洗工单
     */
    private fun finishCleanAfterPhoto() {
        // When either id is null, nothing is sent and the user gets no message.
        if (mTaskNo != null && mCarId != null) {
            mCleanViewModel?.finishCleanPhoto(mTaskNo!!, mCarId!!, mCleanAfterMap[CleanActivity.CAR_LEFT].toString(),
                    mCleanAfterMap[CleanActivity.CAR_RIGHT].toString(), mCleanAfterMap[CleanActivity.CAR_INNER].toString(),
                    mCleanAfterMap[CleanActivity.CAR_WATER_CUP].toString(), mCleanAfterMap[CleanActivity.CAR_REAR_SEAT].toString())
        }
    }

    override fun onClick(v: View) {
        // Maps each photo view to its position key; an unrecognised view id falls back to the
        // rear-seat key.
        val key = when (v.id) {
            R.id.iv_left_after -> CleanActivity.CAR_LEFT
            R.id.iv_right_after -> CleanActivity.CAR_RIGHT
            R.id.iv_dash_board_after -> CleanActivity.CAR_INNER
            R.id.iv_water_cup_after -> CleanActivity.CAR_WATER_CUP
            R.id.iv_car_rear_seat_after -> CleanActivity.CAR_REAR_SEAT
            else -> CleanActivity.CAR_REAR_SEAT
        }
        startTakePhoto(key)
    }
}
