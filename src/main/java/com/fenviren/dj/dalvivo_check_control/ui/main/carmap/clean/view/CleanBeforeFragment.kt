/*
 * Runs the before-cleaning photo step of a cleaning task. It fills a set of photo slots, uploads
 * them through the activity-scoped CleanViewModel, and once every slot holds an http URL it
 * finishes the step and moves to the after-cleaning screen. All input comes from the view model's
 * single state stream, which startObserve dispatches by state type. CleanCommonParamsState must
 * arrive first, because it supplies the task number and car id that the fetch, upload and finish
 * calls need. A status of "10", whether reported by the stream or set after finishing, navigates
 * straight on to the after-cleaning fragment.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel.CleanBeforePhotoState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel.CleanCommonParamsState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel.CleanStatusState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel.FinishCleanBeforePhotoState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel.PhotoInfoMapState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel.UploadCleanBeforePhotoState

/**
 *清洗-清洗前拍照
 */
class CleanBeforeFragment : BaseFragment(), View.OnClickListener {
    private var mCleanViewModel: CleanViewModel? = null//清洗任务ViewModel
    /**
     * Maps each slot constant from CleanActivity.mCleanArray to null, a local path or an uploaded
     * URL. Only values whose string form starts with "http" count as done, so a null slot, read as
     * "null", counts as missing.
     */
    internal var mCleanBeforeMap = hashMapOf<Int, Any?>()//清洗前 判定是否有空值之类
    private var mCarId: String? = null
    private var mTaskNo: String? = null
    private var mCleanStatus: String? = null//清洗任务的状态 ("10")已完成

    /**
     * Keeps the slot values that were not yet URLs at the last upload, nulls included.
     */
    internal var mCleanBeforeLocalMap = hashMapOf<Int, Any?>()//清洗前 存有本地地址的map
    override fun onDestroy() {
        super.onDestroy()
        // After a PhotoInfoMapState, mCleanBeforeMap is the very map object that state carried, so
        // this clear() also empties that map.
        mCleanBeforeMap.clear()
        mCleanBeforeLocalMap.clear()
    }

    override fun loadData() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers the state observer; startObserve drops earlier observers first, so calling it
        // again does not stack them.
        startObserve()
    }

    override fun onResume() {
        super.onResume()
        // On returning to a finished task, redraws the header from CleanActivity's stored values
        // and refetches the saved photos; if mTaskNo is still null the fetch is skipped.
        if (mCleanStatus == "10") {//已完成
            setCleanInfo(Pair(CleanActivity.lastCleanTime, CleanActivity.cleanTimes))//设置相关清洗信息(初始状态)
            getCleanBeforePhoto()
        }
    }

    override fun initView() {
        // Scoped to the activity, so every fragment of that activity shares this instance and its
        // state stream.
        mCleanViewModel = ViewModelProviders.of(activity!!).get(CleanViewModel::class.java)
    }

    override fun initData() {
        // Seeds every slot with null before any photo exists, so the completeness check starts at
        // zero URLs.
        initCleanBeforeMap()//清洗前提交的图片数据
        view!!.findViewById<TextView>(R.id.tv_title).text = "清洗前拍照"
        view!!.findViewById<TextView>(R.id.tv_transfer).text = "清洁标准"
        view!!.findViewById<TextView>(R.id.tv_transfer).visibility=View.VISIBLE

    }

    override fun initListener() {
        super.initListener()
        view!!.findViewById<ImageView>(R.id.iv_back).clickWithTrigger {
            activity?.finish()
        }
        //清洁标准
        view!!.findViewById<TextView>(R.id.tv_transfer).clickWithTrigger {
            activity?.let { it.startActivity(Intent(it, CleanStandardH5Activity::class.java)) }
        }
        //完成清洗前拍照
        view!!.findViewById<Button>(R.id.btn_upload).clickWithTrigger {
            // Counts slots holding URLs. For example, with five slots holding four URLs and one
            // local path, 4 < 5 shows the toast and nothing is sent.
            if (mCleanBeforeMap.filter { (_, v) ->  v.toString().startsWith("http")}.size < CleanActivity.mCleanArray.size) {
                requireContext().toast("拍摄全部照片才可完成工单～")
                return@clickWithTrigger
            }
            finishCleanBeforePhoto()
        }
        // All photo views route to onClick below, which picks the slot.
        val listener = this
        view!!.findViewById<ImageView>(R.id.iv_left_before).setOnClickListener(listener)
        view!!.findViewById<ImageView>(R.id.iv_right_before).setOnClickListener(listener)
        view!!.findViewById<ImageView>(R.id.iv_dash_board).setOnClickListener(listener)
        view!!.findViewById<ImageView>(R.id.iv_water_cup).setOnClickListener(listener)
        view!!.findViewById<ImageView>(R.id.iv_car_rear_seat).setOnClickListener(listener)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clean_before
    }

    override fun onClick(v: View) {
        // Each view id selects exactly one slot constant for startTakePhoto; any other id is
        // ignored.
        when (v.id) {
            R.id.iv_left_before -> {
                // The CleanActivity slot constants (1 to 5) are the map keys that
                // uploadCleanBeforePhoto reads back.
                startTakePhoto(CleanActivity.CAR_LEFT)
            }
            R.id.iv_right_before -> {
                startTakePhoto(CleanActivity.CAR_RIGHT)
            }
            R.id.iv_dash_board -> {
                startTakePhoto(CleanActivity.CAR_INNER)
            }
            R.id.iv_water_cup -> {
                startTakePhoto(CleanActivity.CAR_WATER_CUP)
            }
            R.id.iv_car_rear_seat -> {
                startTakePhoto(CleanActivity.CAR_REAR_SEAT)
            }
        }
    }

    private fun goToCleanAfter() {
        val bundle = Bundle()
        bundle.putString("taskNo", mTaskNo)
        bundle.putString("carId", mCarId)
        // The controller is found from the upload button's view; the next fragment reads taskNo
        // and carId under these keys.
        Navigation.findNavController(view!!.findViewById<Button>(R.id.btn_upload)).navigate(R.id.cleanAfterFragment, bundle)
    }

    private fun startObserve() {
        mCleanViewModel?.mCleanState?.removeObservers(this)
        mCleanViewModel?.mCleanState?.observe(this) {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is CleanCommonParamsState -> {
                    // The pair carries the task number first and the car id second; pairCleanInfo
                    // holds the timestamp and the monthly count for the header.
                    mTaskNo = it.pair.first
                    mCarId = it.pair.second
                    setCleanInfo(it.pairCleanInfo)//设置相关清洗信息
                }
                is CleanStatusState -> {
                    mCleanStatus = it.status
                    if (it.status == "10") {//已完成
                        goToCleanAfter()
                    }
                }
                is CleanBeforePhotoState -> {//清洗前信息获取
                    showCleanBeforePhoto(it.cleanBeforePhotoBean)
                }
                is UploadCleanBeforePhotoState -> {
                    showCleanBeforePhoto(it.cleanBeforePhotoBean)
                }
                is FinishCleanBeforePhotoState -> {
                    // Set locally so that a later onResume reloads the saved photos rather than
                    // waiting for a status update.
                    mCleanStatus = "10"
                    goToCleanAfter()
                }
                is PhotoInfoMapState -> {
                    if (it.photoSource == "cleanBefore") {//当前为清洗前图片
                        // HashMap equality compares entries, so an unchanged map only resets the
                        // empty-slot views. A changed map replaces the current one and is
                        // uploaded.
                        if (it.hashMap != mCleanBeforeMap) {
                            mCleanBeforeMap =it.hashMap
                            uploadCleanBeforePhoto()
                        } else {
                            resetNullValueView()
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置相关清洗信息
     */
    private fun setCleanInfo(pair: Pair<String, String>) {
        // An empty timestamp shows the placeholder. Otherwise the string must parse as a Long
        // before TimeUtils formats it, and only the time part is coloured.
        val cleanTime = if(pair.first.isEmpty()) "暂无" else  TimeUtils.getCleanTime(pair.first.toLong())
        val time = "最后一次清洁时间：$cleanTime"
        view!!.findViewById<TextView>(R.id.tv_last_clean_time).text = setSpecifiedTextColor(time, cleanTime, ContextCompat.getColor(requireContext(), R.color.c272828))

        // The count is shown as given with its unit; for example "3" becomes "本月已清洁次数：3次", with
        // "3次" coloured.
        val times = pair.second + "次"
        val timestr = "本月已清洁次数：$times"
        view!!.findViewById<TextView>(R.id.tv_clean_times).text = setSpecifiedTextColor(timestr, times, ContextCompat.getColor(requireContext(), R.color.c272828))
    }

    /**
     * 获取清洗前信息
     */
    private fun getCleanBeforePhoto() {
        mTaskNo?.let {
            mCleanViewModel?.getCleanBeforePhoto(it)
        }

    }

    /**
     * 初始化清洗前照片map
     */
    private fun initCleanBeforeMap() {
        // Keys come from mCleanArray, so the map always has one entry per required slot, even
        // before the first photo.
        CleanActivity.mCleanArray.forEach {
            mCleanBeforeMap[it] = null
        }
    }

    /**
     * 上传清洗前照片
     */
    private fun uploadCleanBeforePhoto() {
        loge("参数==${mTaskNo}//$mCarId")
        // Only these five slots are read and sent, whatever other keys the map holds.
        val carLeft=mCleanBeforeMap[CleanActivity.CAR_LEFT]
        val carRight=mCleanBeforeMap[CleanActivity.CAR_RIGHT]
        val carInner=mCleanBeforeMap[CleanActivity.CAR_INNER]
        val waterCup=mCleanBeforeMap[CleanActivity.CAR_WATER_CUP]
        val carBackSeat=mCleanBeforeMap[CleanActivity.CAR_REAR_SEAT]
        // Any value not yet a URL, including null read as "null", is remembered as local for that
        // slot.
        if(!carLeft.toString().startsWith("http")){
            mCleanBeforeLocalMap[CleanActivity.CAR_LEFT]=carLeft
        }
        if(!carRight.toString().startsWith("http")){
            mCleanBeforeLocalMap[CleanActivity.CAR_RIGHT]=carRight
        }
        if(!carInner.toString().startsWith("http")){
            mCleanBeforeLocalMap[CleanActivity.CAR_INNER]=carInner
        }
        if(!waterCup.toString().startsWith("http")){
            mCleanBeforeLocalMap[CleanActivity.CAR_WATER_CUP]=waterCup
        }
        if(!carBackSeat.toString().startsWith("http")){
            mCleanBeforeLocalMap[CleanActivity.CAR_REAR_SEAT]=carBackSeat
        }
        mTaskNo?.let {
            // Each slot is sent as a string, so an empty slot goes out as "null". Nothing is sent
            // until CleanCommonParamsState has set mTaskNo.
            mCleanViewModel?.uploadCleanBeforePhoto(it, carLeft.toString(),carRight.toString(),carInner.toString(),waterCup.toString(),carBackSeat.toString())
        }
    }

    /**
     * 完成清洗前拍照
     */
    private fun finishCleanBeforePhoto() {
        // Runs only when mCarId is set, and also needs mTaskNo set, since that value is unwrapped
        // with !!.
        mCarId?.let {
            mCarId?.let { it ->
                mCleanViewModel?.finishCleanBeforePhoto(mTaskNo!!, mCarId!!,mCleanBeforeMap[CleanActivity.CAR_LEFT].toString(),mCleanBeforeMap[CleanActivity.CAR_RIGHT].toString(),mCleanBeforeMap[CleanActivity.CAR_INNER].toString(),mCleanBeforeMap[CleanActivity.CAR_WATER_CUP].toString(),mCleanBeforeMap[CleanActivity.CAR_REAR_SEAT].toString())
            }
        }
    }

    /**
     * Loading is not shown in this fragment, so LoadingState and LoadedState have no visible
     * effect.
     */
    override fun dismissLoading() {
    }

    override fun showLoading(tips: String) {
    }
}
