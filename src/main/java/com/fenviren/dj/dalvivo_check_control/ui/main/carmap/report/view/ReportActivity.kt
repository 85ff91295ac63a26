/*
 * Shows a report screen for one car. It reads a JSON car record and a source flag from the
 * launching intent, parses the record, and passes its fields and the source flag to
 * ReportViewModel, which builds the tabs and pager. The view model's report state drives a loading
 * dialog or an error toast. Photos from the camera or album requests come back through
 * onActivityResult and are handed to the view model.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.view.View

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.SerializableMap
import com.fenviren.dj.dalvivo_check_control.common.extra.getAlbumImagePath
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.LubanHelper
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.viewmodel.ReportViewModel

import kotlinx.android.synthetic.main.activity_report.*

import java.io.File

class ReportActivity : BaseMVVMActivity<ReportViewModel>() {
    /**
     * Raw JSON from the "carInfo" extra; if it is absent, mCarBean stays null.
     */
    private val mCarInfo:String? by extraDelegate("carInfo")
    /**
     * Read-only delegate with an empty default; mFromSource is the mutable copy that
     * setCommonParams may overwrite.
     */
    private val _mFromSource:String by extraDelegate("fromCarDetail","")
    private var mFromSource :String = ""

    private var mCarBean: CarInfoBean? = null

    override fun providerVMClass() = ReportViewModel::class.java

    override fun onResume() {
        super.onResume()
        setBDPageStart("上报")
    }

    override fun onPause() {
        super.onPause()
        hideSoftInput()
        setBDPageEnd("上报")
    }

    override fun getLayoutId() = R.layout.activity_report

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        // Copied before loadData runs, because setCommonParams can replace this value.
        mFromSource = _mFromSource
        mCarInfo?.let {
            mCarBean = Gson().fromJson(it, CarInfoBean::class.java)
        }
        tv_title.text = "${mCarBean?.plateNum}上报"
        tv_transfer.visibility = View.GONE
        loadData()
    }

    override fun loadData() {
        setCommonParams()
        initTabView()
    }

    override fun initListener() {
        super.initListener()
    }

    override fun startObserve() {
        super.startObserve()
        //观察上报页面状态
        mViewModel?.mReportState?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ReportChargeFragment.REQUEST_CODE_TAKE_PHOTO) {
                val bundle = data?.getBundleExtra("photoInfo")
                bundle?.let {
                    val photoSource = it.getString("photoSource")
                    // A missing bundle, map or inner map means nothing reaches the view model.
                    val photoMap = it.getSerializable("photoMap") as SerializableMap?
                    photoMap?.let {m->
                        m.map?.let { map ->
                            mViewModel?.setPhotoInfoMap(map,photoSource)
                        }
                    }
                }
            } else if (requestCode == ReportChargeFragment.REQUEST_CODE_ALBUM) {
                //从图库里选取的图片
                getAlbumImagePath(data?.data)?.let {
                    // The picked file goes through LubanHelper, and the path of the file its
                    // callback returns is stored as the album photo.
                    LubanHelper.with(this, File(it),100) {pathFile->
                        mViewModel?.setAlbumPhoto(pathFile.path)
                    }
                }
            }
        }
    }

    /**
     * Returns the parsed bean, or null when no car extra was supplied.
     */
    fun getCarInfo() = mCarBean


    private fun setCommonParams() {
        mCarBean?.let {
            // The order is work number, car id, parking name, with null text fields sent as empty
            // strings.
            mViewModel?.setCommonParams(arrayOf(it.workNo?:"",it.carId,it.parkingName?:""))
            // A missing or empty work number forces the "carDetail" source whatever the extra
            // said. This must happen before initTabView reads mFromSource.
            if(it.workNo.isNullOrEmpty()){
                mFromSource = "carDetail"
            }
        }
    }

    /**
     * 初始化TabView及ViewPager
     */
    private fun initTabView() {
        // Tab setup is left to the view model, which receives the final source flag.
        mViewModel?.initTabView(this, tab_layout,view_pager,mFromSource)
    }

}
