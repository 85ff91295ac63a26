/*
 * Backs the car "more" screen: it builds the tab pager and runs the record, note and command
 * requests, publishing every outcome as a State subclass on one LiveData. Each request goes
 * through launchOnUITryCatch with a request block, a block receiving the response, a block
 * receiving a thrown exception, a fourth block and true. Paged lists keep their own page counters:
 * a "refresh" resets to 1, any other method string advances by one, and a failed load rolls the
 * advance back. Observers tell results apart by the State subclass they receive.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.design.widget.TabLayout
import android.support.v4.util.ArrayMap
import android.support.v4.view.ViewPager
import android.text.TextUtils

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
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarCommandApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarDevBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.CarNoteBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.ReturnCarRecordBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.CarMachineFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.CarNoteFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.CarRecordFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.MoreActivity

/**
 * Two page counters live here: mPageNum serves only the note list, while mRecordPageNum is shared
 * by the return, status and command record requests, so each of those continues from whatever page
 * the last record call left.
 */
class MoreViewModel : BaseViewModel() {

    // 页数
    private var mPageNum = 1
    // 记录页数
    private var mRecordPageNum = 1

    /**
     * Every operation writes to this one stream, so loading, error and result states from
     * different calls interleave on it; the public getter exposes it read-only.
     */
    private val _mMoreState = MutableLiveData<State>()
    val mMoreState : LiveData<State>
        get() = _mMoreState

    /**
     * 通知车辆信息
     */
    fun setCarInfo(carInfo : String?){
        // Only republishes the given string, which may be null, so observers of mMoreState receive
        // it like any other state.
        _mMoreState.value = CarInfoState(carInfo)
    }
    /**
     * 适配多内容器
     */
    fun initTabView(activity : MoreActivity, tabLayout: TabLayout, viewPager: ViewPager, fromSource : String?=null) {
        // With an empty or null fromSource there are three tabs (machine, note, record); with any
        // other value the machine tab is dropped and the note tab moves to index 0.
        val arrayList = arrayListOf<TabItemInfo>()
        //无来源时显示车机页
        if (TextUtils.isEmpty(fromSource)) {
            // A fragment is created only to read its class; the adapter receives classes, title
            // resources and selector drawables.
            arrayList.add(TabItemInfo(CarMachineFragment().javaClass, R.string.more_car_machine, R.drawable.sel_more_car_machine_bg))
        }
        arrayList.add(TabItemInfo(CarNoteFragment().javaClass, R.string.more_car_note, R.drawable.sel_more_car_note_bg))
        arrayList.add(TabItemInfo(CarRecordFragment().javaClass, R.string.more_car_record, R.drawable.sel_more_car_record_bg))
        val tabFragmentLayoutAdapter = MoreFragmentAdapter(activity, activity.supportFragmentManager, arrayList)

        viewPager.apply {
            //默认预加载两页
            offscreenPageLimit = 2
            adapter = tabFragmentLayoutAdapter
        }

        // setupWithViewPager creates the tabs from the adapter, so the custom views can only be
        // attached afterwards; the loop then swaps each tab's view for the adapter's view at the
        // same index.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.apply {
            var i = 0
            val len = tabCount
            while (i < len) {
                val tab = getTabAt(i)
                tab?.customView = tabFragmentLayoutAdapter.getTabView(i)
                i++
            }
        }
        //默认加载第一页
        viewPager.setCurrentItem(0, true)
    }

    /**
     * 获取车辆还车记录
     */
    fun getReturnCarRecord(method: String,carId: String?, endTime: Long){
        // Worked example: after a refresh the page is 1; two load-more calls make it 3; if that
        // third load fails the counter returns to 2, so the next load-more requests page 3 again.
        if (method == "refresh"){
            mRecordPageNum = 1
        }else{
            mRecordPageNum++
        }
        val parameterHashMap = initReturnCarRecordMap(carId,endTime,mRecordPageNum)
        // A success code publishes the records with the method string, letting the observer choose
        // between replacing the list on a refresh and appending on a load-more.
        launchOnUITryCatch({
           mCarMapApiService.getReturnCarRecord(parameterHashMap)
        },{
            if (it.code == ErrorStatus.SUCCESS){
                 _mMoreState.value = CarRecordState(method,it.result!!)
            }else{
                // A refresh is not rolled back, since it already set the counter to 1.
                if (method != "refresh") mRecordPageNum--
                _mMoreState.value = ErrorState(it.message,it.code)
            }
        },{
            if (method != "refresh") mRecordPageNum--
            _mMoreState.value = ErrorState(ExceptionHandle.handleException(it))
        },{},true)
    }

    /**
     * 获取车辆状态记录
     */
    fun getCarStatusRecord(method: String,carId: String?){
        // Same paging and rollback as the return-record request, but the parameters carry no
        // endTime.
        if (method == "refresh"){
            mRecordPageNum = 1
        }else{
            mRecordPageNum++
        }
        val parameterHashMap = initCarStatusRecordMap(carId,mRecordPageNum)
        launchOnUITryCatch({
            mCarMapApiService.getCarStatusRecord(parameterHashMap)
        },{
            if (it.code == ErrorStatus.SUCCESS){
                _mMoreState.value = CarRecordState(method,it.result!!)
            }else{
                if (method != "refresh") mRecordPageNum--
                _mMoreState.value = ErrorState(it.message,it.code)
            }
        },{
            if (method != "refresh") mRecordPageNum--
            _mMoreState.value = ErrorState(ExceptionHandle.handleException(it))
        },{},true)
    }

    /**
     * 获取车辆指令记录
     */
    fun getCarCommandRecord(method: String, carId: String?){
        if (method == "refresh"){
            mRecordPageNum = 1
        }else{
            mRecordPageNum++
        }
        // Built with the status-record helper, so command records are queried with the same carId,
        // page and pageSize keys.
        val parameterHashMap = initCarStatusRecordMap(carId,mRecordPageNum)
        launchOnUITryCatch({
            mCarMapApiService.getCarCommandRecord(parameterHashMap)
        },{
            if (it.code == ErrorStatus.SUCCESS){
                _mMoreState.value = CarRecordState(method,it.result!!)
            }else{
                if (method != "refresh") mRecordPageNum--
                _mMoreState.value = ErrorState(it.message,it.code)
            }
        },{
            if (method != "refresh") mRecordPageNum--
            _mMoreState.value = ErrorState(ExceptionHandle.handleException(it))
        },{},true)
    }

    /**
     * 获取车辆备注列表
     */
    fun getCarNoteList(method: String, carId: String?){
        if (method == "refresh"){
            mPageNum = 1
        }else{
            mPageNum++
        }
        launchOnUITryCatch({
           // The page number and carId are passed to the service directly instead of through a
           // parameter map, and no pageSize is sent from here.
           mCarMapApiService.getCarNoteList(mPageNum, carId = carId)
        },{
            if (it.code == ErrorStatus.SUCCESS){
                _mMoreState.value = NoteInfoState(method,it.result!!)
            }else{
                if (method != "refresh") mPageNum--
                _mMoreState.value = ErrorState(it.message,it.code)
            }
        },{
            if (method != "refresh") mPageNum--
            _mMoreState.value = ErrorState(ExceptionHandle.handleException(it))
        },{},true)
    }

    /**
     * 获取车指令列表
     */
    fun getCarCommandList(carId: String?){
        launchOnUITryCatch({
            // The loading state is published inside the request block, right before the call, and
            // the fourth block publishes LoadedState to end it.
            _mMoreState.value = LoadingState(R.string.dialog_loading_car_order)
            mCarMapApiService.getCarCommandList(carId)
        },{
            if (it.code == ErrorStatus.SUCCESS){
                _mMoreState.value = CarCommandState(it.result!!)
            }else{
                _mMoreState.value = ErrorState(it.message,it.code)
            }
        },{
            _mMoreState.value = ErrorState(ExceptionHandle.handleException(it))
        },{
            _mMoreState.value = LoadedState
        },true)
    }

    /**
     * 下发车指令
     */
    fun sendCarCommand(command: String, carId: String?,deviceId:String=""){
        // Not paged: the map carries only the command, the car and, for two specific commands, the
        // device value.
        val parameterHashMap = initCommandMap(command,carId,deviceId)
        launchOnUITryCatch({
            _mMoreState.value = LoadingState(R.string.dialog_loading_command)
           mCarCommandApiService.sendCarCommand(parameterHashMap)
        },{
            if (it.code == ErrorStatus.SUCCESS){
                _mMoreState.value = SendCarCommandState(it.result)
            }else{
                // Both failure paths report code -1 instead of the server's code, which sets them
                // apart from the other requests' errors.
                _mMoreState.value = ErrorState(it.message,-1)
            }
        },{
            _mMoreState.value = ErrorState(ExceptionHandle.handleException(it),-1)
        },{
            _mMoreState.value = LoadedState
        },true)
    }

    /**
     * 初始化输入参数Map
     */
    private fun initCommandMap(command: String,carId : String?,deviceId : String = ""):ArrayMap<String,Any?>{
        val parameterHashMap = ArrayMap<String, Any?>()
        parameterHashMap["command"] = command
        parameterHashMap["carId"] = carId
        // The first entry of CarMachineFragment.mEditArray sends deviceId as terminalID and the
        // second as IDCardAuthID; any other command sends only command and carId, and deviceId
        // defaults to an empty string.
        if (command == CarMachineFragment.mEditArray[0]){
            parameterHashMap["terminalID"] = deviceId
        } else if(command == CarMachineFragment.mEditArray[1]) {
            parameterHashMap["IDCardAuthID"] = deviceId
        }
        return parameterHashMap
    }

    /**
     * endTime is passed through unchanged as the query's upper time bound value.
     */
    private fun initReturnCarRecordMap(carId: String?, endTime: Long,pageNum: Int):ArrayMap<String,Any?>{
        val parameterHashMap = ArrayMap<String, Any?>()
        parameterHashMap["carId"] = carId
        parameterHashMap["endTime"] = endTime
        parameterHashMap["page"] = pageNum
        // The page size is fixed at 20, so page N asks for the Nth block of 20 records.
        parameterHashMap["pageSize"] = 20
        return parameterHashMap
    }

    /**
     * The same map without endTime, used by both the status and command record requests.
     */
    private fun initCarStatusRecordMap(carId: String?,pageNum: Int):ArrayMap<String,Any?>{
        val parameterHashMap = ArrayMap<String, Any?>()
        parameterHashMap["carId"] = carId
        parameterHashMap["page"] = pageNum
        parameterHashMap["pageSize"] = 20
        return parameterHashMap
    }

    /**
     * 车辆信息
     */
    data class CarInfoState(val carInfo: String?):State()

    /**
     * 备注信息
     */
    data class NoteInfoState(val method: String,val noteBean: CarNoteBean):State()

    /**
     * 车指令
     */
    data class CarCommandState(val carCommand : CarDevBean):State()

    /**
     * 下发车指令
     */
    data class SendCarCommandState(val result : Any?):State()

    /**
     * 车记录
     */
    data class CarRecordState(val method: String,val returnCarRecordBean:ReturnCarRecordBean):State()
}
