/*
 * Runs the car-cleaning flow for one task: it reads the task number, car id, last clean time and
 * clean count from the intent extras, copies the last two into companion fields, passes all four
 * to the shared CleanViewModel, and asks it for the task's clean status. It observes the view
 * model's state to show or hide loading and to toast errors. Photos taken elsewhere come back
 * through onActivityResult, and their map and source tag are handed to the view model so that
 * observing fragments can update. Up navigation goes to the nav host's controller.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import androidx.navigation.Navigation
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel.CleanViewModel

class CleanActivity : BaseMVVMActivity<CleanViewModel>() {

    private val mCarId by extraDelegate("carId", "")
    private val mTaskNo by extraDelegate("taskNo", "")
    private val mLastCleanTime by extraDelegate("lastCleanTime", "")
    /**
     * Kept as a String and copied as a String into the companion field and the view model.
     */
    private val mCleanTimes by extraDelegate("cleanTimes", "0")

    companion object {
        // Only results with this request code and RESULT_OK are handled, so a cancelled photo
        // leaves the view model unchanged.
        const val REQUEST_CODE_TAKE_PHOTO = 18   // 拍照请求码
        const val CAR_LEFT = 1           //1表示车辆左侧面
        const val CAR_RIGHT = 2          //2表示车辆右侧面
        const val CAR_INNER = 3          //3表示车内
        const val CAR_WATER_CUP = 4      //4表示水杯
        const val CAR_REAR_SEAT = 5      //5代表后座

        // The order and size define the five photo positions; CleanAfterFragment treats a task as
        // complete only when it holds a URL for as many keys as this array has, which is five.
        val mCleanArray = intArrayOf(CAR_LEFT, CAR_RIGHT, CAR_INNER, CAR_WATER_CUP, CAR_REAR_SEAT) // 标识清洗的方位
        // Process-wide and overwritten by every initData, so the last-created activity's values
        // win.
        var lastCleanTime = ""       // 上次清洗完成时间
        var cleanTimes = "0"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clean
    }

    override fun providerVMClass(): Class<CleanViewModel> {
        return CleanViewModel::class.java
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
    }

    override fun initData() {
        super.initData()
        // Copied before loadData so the companion values are current when the status request
        // starts.
        lastCleanTime = mLastCleanTime
        cleanTimes = mCleanTimes
        loadData()
    }

    override fun loadData() {
        setCommonParams()
        getCleanStatus()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            // Only loading, loaded and error states are handled here; any other state type passes
            // through with no effect.
            mCleanState?.observe(this@CleanActivity, Observer { state ->
                state?.run {
                    when (this) {
                        is LoadingState -> {
                            showLoading(getString(resId))
                        }
                        is LoadedState -> {
                            dismissLoading()
                        }
                        is ErrorState -> {
                            toast(errorMsg)
                        }
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_TAKE_PHOTO -> {
                    val bundleExtra = data?.getBundleExtra("photoInfo")
                    bundleExtra?.run {
                        val photoSource = getString("photoSource")
                        // A null cast result or a null map stops here silently, without touching
                        // the view model.
                        val serializable = getSerializable("photoMap") as SerializableMap?
                        serializable?.run {
                            map?.let {
                                // 将获取到的photoInfoMap交给ViewModel，由观察者更新UI
                                mViewModel?.setPhotoInfoMap(it, photoSource)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    /**
     * 设置公共参数
     */
    private fun setCommonParams() {
        // Two pairs go to the view model, (taskNo, carId) and (lastCleanTime, cleanTimes), so
        // swapping either order changes what the view model receives.
        mViewModel?.setCommonParams(mTaskNo to mCarId, mLastCleanTime to mCleanTimes)
    }

    /**
     * 获取当前车辆清洁总状态
     */
    private fun getCleanStatus() {
        mViewModel?.getCleanStatus(mTaskNo)
    }

}
