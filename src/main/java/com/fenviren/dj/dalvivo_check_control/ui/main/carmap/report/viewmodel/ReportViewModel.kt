/*
 * Shared ViewModel for the report screen and its tab fragments: it builds the tab pager and
 * carries every report result through one LiveData stream. Setter methods relay photo, album and
 * header data from the activity to the fragments. Network methods first build their parameters or
 * multipart parts, then call mCarMapApiService through launchOnUITryCatch. Most of them post
 * LoadingState first, then a typed success state or ErrorState, and finally LoadedState. Observers
 * tell the results apart only by the State subclass they receive.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.design.widget.TabLayout
import android.support.v4.util.ArrayMap
import android.support.v4.view.ViewPager
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.MoreFragmentAdapter
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.TabItemInfo
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.ChargePhotoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.FeeRepeatBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.MaterialInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view.ReportActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view.ReportCarBrokenFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view.ReportChargeFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view.ReportMaterialFragment
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Description ： 上报共用的viewmodel
 */
class ReportViewModel : BaseViewModel() {
    /**
     *上报 共用的请求结果
     */
    private val _mReportState = MutableLiveData<State>()
    /**
     * Read-only view of the single stream that all result types share, so observers must branch on
     * the State subclass. LiveData keeps its latest value, so a newly attached observer first
     * receives whatever state was posted last.
     */
    val mReportState: LiveData<State>
        get() = _mReportState

    /**
     * viewPager填充视图
     */
    fun initTabView(activity: ReportActivity, tabLayout: TabLayout, viewPager: ViewPager, fromSource: String? = null) {
        // Tab order is material, car broken, then charge; the tab indices in the loop below follow
        // this order.
        val itemList = ArrayList<TabItemInfo>()
        // Only the fragment class is stored here; the adapter receives classes, not these
        // instances.
        itemList.add(TabItemInfo(ReportMaterialFragment().javaClass, R.string.report_material, R.drawable.sel_report_material_bg))
        itemList.add(TabItemInfo(ReportCarBrokenFragment().javaClass, R.string.report_car_broken, R.drawable.sel_report_car_broken_bg))
        // A null or empty fromSource gives three tabs; any non-empty value drops the charge tab
        // and leaves two.
        if (fromSource == null || fromSource.isEmpty()) {  //有来源时不显示 费用上报
            itemList.add(TabItemInfo(ReportChargeFragment().javaClass, R.string.report_charge, R.drawable.sel_report_charge_bg))
        }
        val adapter = MoreFragmentAdapter(activity, activity.supportFragmentManager, itemList)
        // With at most three pages, a limit of two keeps every fragment alive whichever page is
        // current.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = adapter
        // This creates the tabs from the adapter, so the custom tab views can only be attached
        // after it, as the loop below does.
        tabLayout.setupWithViewPager(viewPager)
        // 修改tab样式
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            // getTabAt may return null, and the safe call then skips that tab.
            tab?.customView = adapter.getTabView(i)
        }
        // 显示第一个fragment
        viewPager.setCurrentItem(0, true)
    }


    /**
     * 传递图片数据给Fragment的请求结果
     */
    data class PhotoInfoMapState(val hashMap: HashMap<Int, Any?>, val photoSource: String?) : State()

    /**
     * The map reference is posted as is, so the observer and the caller share the same HashMap
     * instance.
     */
    fun setPhotoInfoMap(hashMap: HashMap<Int, Any?>, photoSource: String?) {
        _mReportState.value = PhotoInfoMapState(hashMap, photoSource)
    }

    /**
     * 获取相册图片数据给Fragment的请求结果
     */
    data class AlbumPhotoState(val path: String) : State()

    /**
     * Plain relay: the album path is wrapped and posted without any checking.
     */
    fun setAlbumPhoto(path: String) {
        _mReportState.value = AlbumPhotoState(path)
    }

    /**
     * 传递 表头数据 给Fragment的请求结果
     */
    data class ReportCommonParamsState(val params: Array<String>) : State()

    /**
     * Plain relay of the header strings to whichever fragment observes the stream.
     */
    fun setCommonParams(params: Array<String>) {
        _mReportState.value = ReportCommonParamsState(params)
    }

    /**
     * 材料列表的请求结果
     */
    data class MaterialInfoState(val materialList: MutableList<MaterialInfoBean>) : State()

    /**
     * LoadingState is posted inside the request block, just before the API call.
     */
    fun getMaterialList(carId: String?) {
        launchOnUITryCatch({
            _mReportState.value = LoadingState(R.string.dialog_loading_materials_list)
            mCarMapApiService.getMaterialList(carId)
        }, {
            // Any code other than ErrorStatus.SUCCESS forwards the server's own message and code
            // inside ErrorState.
            if (it.code == ErrorStatus.SUCCESS) {
                // The cast checks only that the result is a list, not the element type; a null
                // result makes the cast throw.
                _mReportState.value = MaterialInfoState(it.result as MutableList<MaterialInfoBean>)
            } else {
                _mReportState.value = ErrorState(it.message, it.code)
            }
        }, {
            // Thrown exceptions are turned into an ErrorState by ExceptionHandle rather than by
            // the server's code.
            _mReportState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            // Posts LoadedState to close the loading state that was opened in the first block.
            _mReportState.value = LoadedState
        },true)
    }

    /**
     * 材料上报的请求结果
     */
    data class ReportMaterialState(val result: Any?) : State()

    /**
     * Parameters are built before launching, so argument errors surface in the caller rather than
     * in the request.
     */
    fun reportMaterial(carId: String?, materielLoss: String) {
        val paramsMap = initReportMaterialMap(carId, materielLoss)
        launchOnUITryCatch({
            _mReportState.value = LoadingState(R.string.dialog_loading_materials_report)
            mCarMapApiService.reportMaterial(paramsMap)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mReportState.value = ReportMaterialState(it.result)
            } else {
                _mReportState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mReportState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mReportState.value = LoadedState
        },true)
    }

    /**
     * 费用重复上报的请求结果
     */
    data class FeeRepeatState(val feeRepeatBean: FeeRepeatBean?) : State()

    /**
     * Unlike the other calls, this one posts no LoadingState and has an empty last block, so
     * observers receive only FeeRepeatState or ErrorState.
     */
    fun getFeeRepeat(carId: String?) {
        launchOnUITryCatch({
            mCarMapApiService.getFeeRepeat(carId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // The result may be null; FeeRepeatState accepts a nullable bean.
                _mReportState.value = FeeRepeatState(it.result)
            } else {
                _mReportState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mReportState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
        },true)
    }

    /**
     * 费用上报图片上传 的请求结果
     */
    data class UploadChargePhotoState(val chargePhotoBean: ChargePhotoBean) : State()

    /**
     * Expects exactly arg[0] as carId and arg[1] to arg[3] as photo paths; with fewer than four
     * strings, building the parts throws before any request is made.
     */
    fun uploadPhoto(vararg arg: String) {
        val fileList = initChargePhotoFileList(*arg)
        launchOnUITryCatch({
            _mReportState.value = LoadingState(R.string.dialog_loading_upload)
            mCarMapApiService.uploadChargePhoto(fileList)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // UploadChargePhotoState takes a non-null ChargePhotoBean, so a successful reply
                // with a null result throws inside the success block.
                _mReportState.value = UploadChargePhotoState(it.result)
            } else {
                _mReportState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mReportState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mReportState.value = LoadedState
        },true)
    }

    /**
     * 加油上报 的请求结果
     */
    data class ReportOilChargeState(val result: Any?) : State()

    /**
     * Needs ten strings, in the order that initOilParamsMap reads them.
     */
    fun reportOilCharge(vararg arg: String) {
        val paramsMap = initOilParamsMap(*arg)
        launchOnUITryCatch({
            _mReportState.value = LoadingState(R.string.dialog_loading_report)
            mCarMapApiService.reportOilCharge(paramsMap)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mReportState.value = ReportOilChargeState(it.result)
            } else {
                _mReportState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mReportState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mReportState.value = LoadedState
        },true)
    }

    /**
     * 停车费用上报 的请求结果
     */
    data class ReportParkingChargeState(val result: Any?) : State()

    /**
     * Needs nine strings; the order differs from the oil report, see initParkingParamsMap.
     */
    fun reportParkingCharge(vararg arg: String) {
        val paramsMap = initParkingParamsMap(*arg)
        launchOnUITryCatch({
            _mReportState.value = LoadingState(R.string.dialog_loading_report)
            mCarMapApiService.reportParkingCharge(paramsMap)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mReportState.value = ReportParkingChargeState(it.result)
            } else {
                _mReportState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mReportState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mReportState.value = LoadedState
        },true)
    }

    /**
     * 初始化 加油上报 的请求参数
     */
    private fun initOilParamsMap(vararg arg: String): ArrayMap<String, Any> {
        // Keys are bound by position only, so a wrong argument order sends values under the wrong
        // keys; for example, arg[4] always becomes oilNo.
        val paramsMap = ArrayMap<String, Any>()
        paramsMap["workNo"] = arg[0]
        paramsMap["carId"] = arg[1]
        paramsMap["feeAmount"] = arg[2]
        paramsMap["oilAmount"] = arg[3]
        paramsMap["oilNo"] = arg[4]
        paramsMap["oilStationOperator"] = arg[5]
        paramsMap["memo"] = arg[6]
        paramsMap["firstFile"] = arg[7]
        paramsMap["secondFile"] = arg[8]
        paramsMap["threeFile"] = arg[9]
        return paramsMap
    }

    /**
     * 初始化 停车费用上报 的请求参数
     */
    private fun initParkingParamsMap(vararg arg: String): ArrayMap<String, Any> {
        // Here arg[3] and arg[4] are reportPlace and feeType, and the three file fields move down
        // to arg[6] to arg[8].
        val paramsMap = ArrayMap<String, Any>()
        paramsMap["workNo"] = arg[0]
        paramsMap["carId"] = arg[1]
        paramsMap["feeAmount"] = arg[2]
        paramsMap["reportPlace"] = arg[3]
        paramsMap["feeType"] = arg[4]
        paramsMap["memo"] = arg[5]
        paramsMap["firstFile"] = arg[6]
        paramsMap["secondFile"] = arg[7]
        paramsMap["threeFile"] = arg[8]
        return paramsMap
    }

    /**
     * 初始化 费用上报 的请求参数
     */
    private fun initChargePhotoFileList(vararg arg: String): MutableList<MultipartBody.Part> {
        // The carId text part is always added first; the file parts follow only for paths that
        // pass the checks below.
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("carId", arg[0])
        // A slot is skipped when it holds the literal text "null" or starts with "http", so only
        // local paths such as /storage/a.jpg become file parts.
        if (arg[1] != "null" && !arg[1].startsWith("http")) {
            builder.initFileBody("firstFile", arg[1])
        }
        if (arg[2] != "null" && !arg[2].startsWith("http")) {
            builder.initFileBody("secondFile", arg[2])
        }
        if (arg[3] != "null" && !arg[3].startsWith("http")) {
            builder.initFileBody("threeFile", arg[3])
        }
        // Only the parts are returned; the FORM type set on the builder is not carried over to the
        // caller.
        return builder.build().parts()
    }

    /**
     * 创建文件
     */
    private fun MultipartBody.Builder.initFileBody(name: String, filePath: String): MultipartBody.Builder {
        val file = File(filePath)
        // The file is not read at this point, so a missing file is only noticed when the body is
        // written during the request.
        val filesBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The uploaded file name is File.name, meaning the last segment of the path.
        return addFormDataPart(name, file.name, filesBody)
    }

    /**
     * 初始化 材料上报 的请求参数
     */
    private fun initReportMaterialMap(carId: String?, materielLoss: String): ArrayMap<String, String?> {
        // carId may be null, and in that case the map stores a null value under "carId".
        val paramsMap = ArrayMap<String, String?>()
        paramsMap["carId"] = carId
        paramsMap["materielLoss"] = materielLoss
        return paramsMap
    }


}
