/*
 * Runs a vehicle inspection. It loads the inspection items for the car id, lists them and stores
 * the returned task number in CheckCarViewModel. The finish button opens SendCheckCarMsgActivity
 * with that task number, and when that screen returns OK the data is reloaded and CameraActivity
 * opens at the first photo slot. The slot map the camera returns replaces mCheckPhotoMap, and once
 * three photos are present their paths are uploaded. The state observer then reports success and
 * closes the screen.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.arch.lifecycle.Observer
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CheckCarMsgAdapter
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.CheckCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.viewmodel.CheckCarViewModel
import kotlinx.android.synthetic.main.activity_check_car.*

class CheckCarActivity: BaseMVVMActivity<CheckCarViewModel>() {

    companion object {
        private const val PHOTO_FIRST = 1
        private const val PHOTO_SECOND = 2
        private const val PHOTO_THIRD = 3
        /**
         * The two request codes tell onActivityResult whether a result came from the camera or
         * from the message screen.
         */
        private const val REQUEST_CODE_TAKE_PHOTO = 0x12
        private const val REQUEST_CODE_FINISH_CHECK = 0x03
        /**
         * Photo slot keys; its size is the number of photos getPathList requires before an upload.
         */
        private val mPhotoArray = intArrayOf(PHOTO_FIRST, PHOTO_SECOND, PHOTO_THIRD)
    }
    private val mCarId: String by extraDelegate("carId")
    private val mPlateNum: String by extraDelegate("plateNumber")
    // Reused backing list, cleared and refilled on each CheckCarInfoState and then handed to the
    // adapter.
    private val mDataList: MutableList<CheckCarBean.CheckCarInfo> = mutableListOf()
    private val mCheckCarMsgAdapter:CheckCarMsgAdapter by lazy {
        CheckCarMsgAdapter(this,null)
    }
    // Maps each photo slot number to the value returned by the camera, or null while that slot is
    // empty; the camera result replaces the whole map.
    private var mCheckPhotoMap: HashMap<Int, Any?> = HashMap()

    override fun getLayoutId(): Int {
        return R.layout.activity_check_car
    }

    override fun providerVMClass(): Class<CheckCarViewModel> {
        return CheckCarViewModel::class.java
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)

        initRecycleView()

    }

    override fun initData() {
        super.initData()
        tv_title.text = "巡检车辆 $mPlateNum"
        tv_transfer.visibility = View.GONE
        loadData()
    }

    override fun initListener() {
        super.initListener()
        //完成巡检
       btn_finish_check.clickWithTrigger {
            // Does nothing while no task number has been saved, for example before the inspection
            // data has loaded.
            getTaskNo()?.also {
                val intent = Intent(this@CheckCarActivity, SendCheckCarMsgActivity::class.java)
                intent.putExtra("taskNo", it)
                startActivityForResult(intent, REQUEST_CODE_FINISH_CHECK)
            }

        }

    }

    override fun loadData() {
        getCheckCarData()
    }

    override fun startObserve() {
        super.startObserve()
        // One LiveData carries every state and the branches exclude each other, so the screen
        // closes only when the upload state arrives.
        mViewModel?.mCheckCarInfoSate?.observe(this, Observer { state->
            state?.apply {
                when(state){
                    is LoadingState ->{
                        showLoading(getString(state.resId))
                    }

                    is LoadedState ->{
                        dismissLoading()
                    }

                    is CheckCarViewModel.CheckCarInfoState->{
                        setCheckCarInfo(state.checkCarBean)
                    }
                    is CheckCarViewModel.UploadCheckPhotoState->{
                        toast("巡检成功")
                        finish()
                    }
                    is ErrorState->{
                        toast(state.errorMsg)
                    }

                }

            }
        })

    }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // A cancelled or failed sub-screen is ignored, so no reload, camera launch or upload
            // follows.
            if (resultCode!= Activity.RESULT_OK){return}
            when(requestCode){
                //拍照回传
                REQUEST_CODE_TAKE_PHOTO ->{
                    data?.getBundleExtra("photoInfo")?.also {
                        (it.getSerializable("photoMap") as SerializableMap?)?.map?.also {
                            // Replaces the local map with the camera's copy before it is checked
                            // and uploaded.
                            mCheckPhotoMap = it
                             //上传巡检照片
                                finishCheck()
                        }

                }
                }
                REQUEST_CODE_FINISH_CHECK ->{
                    // Reloads the items and task number while the camera opens at slot 1; neither
                    // step waits for the other.
                    getCheckCarData()
                    startTakePhoto(PHOTO_FIRST)
                }
            }
        }


    private fun initRecycleView(){
        recycler_view_check_car.layoutManager = LinearLayoutManager(this)
        recycler_view_check_car.adapter = mCheckCarMsgAdapter
    }

    private fun getCheckCarData(){
        mViewModel?.getCheckCarInfoList(mCarId)
    }

    private fun setCheckCarInfo(checkCarBean: CheckCarBean){

        // Clearing first means a null checkTaskInfoList leaves the list empty rather than stale.
        mDataList.clear()
        checkCarBean.checkTaskInfoList?.also {
            mDataList.addAll(it)
        }
        mCheckCarMsgAdapter.replaceData(mDataList)

        // The task number is kept in the view model so that the finish button and finishCheck read
        // it back from there.
        saveTaskNo(checkCarBean.taskNo)
    }

    private fun saveTaskNo(taskNo:String?){
        mViewModel?.saveTaskNo(taskNo)
    }

    private fun getTaskNo():String?{
        return mViewModel?.getTaskNo()
    }

    //完成巡检
    private fun finishCheck(){

        val taskNo = getTaskNo()
        // getPathList is called twice here. When photos are missing, the first call shows its
        // toast and this method returns, so the second call runs only when all paths are present.
        if (taskNo.isNullOrEmpty() || getPathList()==null){ return}
        mViewModel?.uploadCheckPhoto(taskNo!!,getPathList())
    }

    /**
     * 开始拍照
     */
    private fun startTakePhoto(photoIndex:Int){
        // Slots 1 to 3 are reset to null before each camera launch, so earlier photos never count
        // toward the next upload; any other keys are kept.
        initRescuePhotoMap()
        val photoMap = SerializableMap().apply { map = mCheckPhotoMap }
        val bundle = Bundle().apply {
            putSerializable("photoMap",photoMap)
            putInt("photoIndex",photoIndex)
            putString("photoSource","rescue")
        }
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("photoInfo", bundle)
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)

    }

    /**
     * 初始化图片地址对象
     */
    private fun initRescuePhotoMap(){
        for (it in mPhotoArray){
            mCheckPhotoMap[it] = null
        }
    }
    private fun getPathList():List<String>?{
        val listValue = mCheckPhotoMap.values.filter {
            // A null value becomes the text "null", which never ends in .jpg, so only non-null
            // values pass. For example, {1=a.jpg, 2=null, 3=b.jpg} keeps 2 of 3, so the toast
            // shows and null is returned.
            val path = it.toString()
            path.endsWith(".jpg") || it !=null
        }

        if (listValue.size<mPhotoArray.size){
            toast("请拍完三张照片")
            return null
        }
        // Returns every value of the map as text, in the map's iteration order.
        return mCheckPhotoMap.values.map { it.toString() }.toMutableList()
    }


}
