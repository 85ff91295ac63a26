/*
 * Drives the nearby screen: it loads nearby cars and parking points, a parking point's details and
 * orders, car info, and a search history for parking names kept in an ACache. Each request goes
 * through BaseViewModel's launchOnUITryCatch, and its outcome is posted as a State subclass on one
 * LiveData, so the observer tells the results apart by type. The three list calls each keep a page
 * counter; it moves before the request and steps back if a load-more fails. updateHistoryData only
 * writes the '##'-joined history string, and getHistoryList reads it, trims it and posts it, so
 * the page must call it again to see an update.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.api.mMapAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.SearchCarInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearCarListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingOrderBean

/**
 * describe：附近模块 viewModel
 */
class NearViewModel : BaseViewModel() {

    /**
     * Page for getNearCarList: reset to 1 on refresh and advanced before each load-more; a
     * successful response overwrites it with the server's pageNum.
     */
    private var mCarPageNum = 1//车接口分页码
    private var mParkingPageNum = 1//停车接口分页码
    /**
     * Kept apart from mParkingPageNum so that paging through name search results doesn't move the
     * plain nearby list; initSearchNearParkingMap reads it directly instead of taking it as a
     * parameter.
     */
    private var mNearParkingPageNum = 1//搜索条件下的停车接口分页码
    /**
     * ACache key for the '##'-joined history string; getHistoryList and updateHistoryData must
     * both use it to see the same history.
     */
    private val mSearchType = "dalvivo_near_parking" //搜索历史记录的缓存key

    /**
     * One channel for every call in this class, so a later request's state replaces an earlier
     * one, and the observer must check the State subclass to know which call answered.
     */
    private val _mNearSate = MutableLiveData<State>()
    val mNearSate: LiveData<State> get() = _mNearSate



    /**
     *获取附近停车点详情
     */
    fun getNearParkingDetail(parkingId:String) {
        // The first lambda posts a loading message and makes the request, the second checks the
        // response code, the third turns what it is given into an error text through
        // ExceptionHandle, and the fourth posts LoadedState.
        launchOnUITryCatch({
            _mNearSate.value = LoadingState(R.string.dialog_loading_parking_detail)
            mMainAPiService.getNearParkingDetail(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mNearSate.value = NearParkingInfoState(it.result!!)
            } else {
                // Both the message and the server's code are passed on, so the observer can react
                // to the specific code.
                _mNearSate.value = ErrorState(it.message,it.code)
            }
        }, {
            _mNearSate.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mNearSate.value = LoadedState
        },true)
    }


    /**
     *获取车辆信息
     */
    fun getSearchCarInfo(carId:String) {
        launchOnUITryCatch({
            _mNearSate.value = LoadingState(R.string.dialog_loading)
            mMapAPiService.getSearchCarInfo(carId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mNearSate.value = SearchCarInfoState(it.result!!)
            } else {
                _mNearSate.value = ErrorState(it.message,it.code)
            }
        }, {
            _mNearSate.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mNearSate.value = LoadedState
        },true)
    }



    /**
     *获取附近的车辆信息
     */
    fun getNearCarList(method: String = "refresh",energy:String) {
        //初始化集合参数
        if(method == "refresh"){
            this.mCarPageNum = 1
        }else{
            // Any method other than "refresh" counts as load-more. It advances the page before the
            // request, and a failed request steps it back.
            this.mCarPageNum += 1
        }
        // The map is built after the counter moves, so a load-more from page 3 sends pageNum 4.
        val map = initNearCarListMap(mCarPageNum,energy)
        // No LoadingState is posted and the last lambda is empty, so for this list the list or
        // error state is the only sign that the request has ended.
        launchOnUITryCatch({
            mMainAPiService.getNearCarList(map)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // Taking the page from the response keeps the counter equal to the page the server
                // says it returned, even if that differs from the one asked for.
                mCarPageNum = it.result!!.pageNum
                _mNearSate.value =
                    NearCarListState(method,it.result!!)
            } else {
                // Example: at page 2 a load-more asks for 3; on failure the counter goes back to
                // 2, so the next load-more asks for 3 again. A refresh keeps 1.
                if (method != "refresh") mCarPageNum -= 1
                // List errors carry -1 here, not the server's code, unlike the detail calls.
                _mNearSate.value = ErrorState(it.message,-1)
            }
        }, {
            if (method != "refresh") mCarPageNum -= 1
            _mNearSate.value = ErrorState(ExceptionHandle.handleException(it),-1)
        }, {

        },true)
    }

    /**
     *获取附近的停车点列表
     */
    fun getNearParkingList(method: String = "refresh",taskTypes:Array<String>? = null) {
        //初始化集合参数
        if(method == "refresh"){
            this.mParkingPageNum = 1
        }else{
            // Unlike the car list, the page here is never reset from the response. A failed
            // load-more steps it back, so that page is asked for again.
            this.mParkingPageNum += 1
        }
        val map = initNearParkingListMap(mParkingPageNum)
        launchOnUITryCatch({
            mMainAPiService.getNearParkingList(map)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                // The result is passed without a null check, so NearParkingListState holds a
                // nullable list.
                _mNearSate.value = NearParkingListState(method,it.result)
            } else {
                if (method != "refresh") mParkingPageNum -= 1
                _mNearSate.value = ErrorState(it.message,-1)
            }
        }, {
            if (method != "refresh") mParkingPageNum -= 1
            _mNearSate.value = ErrorState(ExceptionHandle.handleException(it),-1)
        }, {

        },true)
    }

    /**
     *获取附近停车点相关订单
     */
    fun getNearParkingOrder(parkingId:String) {
        launchOnUITryCatch({
            _mNearSate.value = LoadingState(R.string.dialog_loading)
            mMainAPiService.getNearParkingOrder(parkingId)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mNearSate.value = NearParkingOrderState(it.result!!)
            } else {
                // Only the message is passed here; no code goes with it.
                _mNearSate.value = ErrorState(it.message)
            }
        }, {
            _mNearSate.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mNearSate.value = LoadedState
        },true)
    }




    /**
     * 根据停车点名称搜索附近停车点
     * @param parkingName 停车点名称
     */
    fun searchNearParking(method: String = "refresh", parkingName: String) {
        //初始化集合参数
        if(method == "refresh"){
            this.mNearParkingPageNum = 1
        }else{
            this.mNearParkingPageNum += 1
        }
        // The map reads mNearParkingPageNum itself, so it has to be built after the counter is
        // set; building it before the if would send the previous page.
        val map = initSearchNearParkingMap(parkingName)
        launchOnUITryCatch({
            _mNearSate.value = LoadingState(R.string.dialog_loading)
            // Same endpoint as getNearParkingList; only the added parkingName and the loading
            // dialog differ, and the results go out as the same NearParkingListState.
            mMainAPiService.getNearParkingList(map)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mNearSate.value = NearParkingListState(method,it.result)
            } else {
                if (method != "refresh") mNearParkingPageNum -= 1
                _mNearSate.value = ErrorState(it.message,it.code)
            }
        }, {
            if (method != "refresh") mNearParkingPageNum -= 1
            _mNearSate.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mNearSate.value = LoadedState
        },true)

    }

    /**
     * 初始化附近的车辆信息参信息
     * @return ArrayMap
     */
    private fun initNearCarListMap(pageNum: Int,energy:String): ArrayMap<String, Any> {
        // Position comes from the values last saved in PreferencesUtils, so the request uses
        // whatever location was stored there, not one passed in.
        val map = ArrayMap<String, Any>()
        map["locLat"] = PreferencesUtils.mAMapLocLat      //纬度
        map["locLon"] = PreferencesUtils.mAMapLocLng      //经度
        map["pageNum"] = pageNum                //分页码
        map["energy"] = energy                //能源类型
        return map
    }


    /**
     * 初始化附近停车点参信息
     * @param pageNum Int 分页码(附近条件下)
     * @return ArrayMap
     */
    private fun initNearParkingListMap(pageNum: Int): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        map["locLat"] = PreferencesUtils.mAMapLocLat      //纬度
        map["locLon"] = PreferencesUtils.mAMapLocLng      //经度
        map["pageNum"] = pageNum
        return map
    }


    /**
     * 初始化 搜索条件 附近停车点参信息
     * @param parkingName String 停车点名称
     * @return ArrayMap
     */
    private fun initSearchNearParkingMap(parkingName: String): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        map["locLat"] = PreferencesUtils.mAMapLocLat      //纬度
        map["locLon"] = PreferencesUtils.mAMapLocLng      //经度
        map["pageNum"] = mNearParkingPageNum     //分页码(搜索条件下)
        map["parkingName"] = parkingName //停车点名称
        return map
    }


    /**
     *  获取缓存在查询条件下的历史搜索记录
     */
    fun getHistoryList(aCache: ACache){
        val strList = arrayListOf<String>()
        val list = aCache.getAsString(this.mSearchType)
        if(null != list){
            // A string without '##' holds one entry and is shown as it is.
            if(list.contains("##")){
                val initList= list.split("##")
                val result = initList.toTypedArray()

                //历史搜索记录超过20条时去掉最后一条
                if(result.size > 20){

                    // Only the last and oldest entry is dropped on each call, since
                    // updateHistoryData puts new keys first: 22 stored entries become 21, both in
                    // the cache and in the list shown.
                    val temp = result.copyOfRange(0, result.size-1)
                    val result1: StringBuilder = StringBuilder()

                    var count = 0
                    for (str in temp) {
                        result1.append(str)// 将新字符串添加进result
                        // The separator goes only between entries, so the rewritten string has
                        // none at its end and splits back into the same entries.
                        if (count != temp.size - 1) {
                            result1.append("##")// 将分割符添加进result
                        }
                        count++
                    }

                    //将结果重新存入缓存
                    aCache.put(mSearchType,result1.toString())

                    strList.addAll(temp.toList())
                }else{
                    strList.addAll(result.toList())
                }
            }else{
                strList.add(list)
            }
        }
        //发送给页面
        _mNearSate.value = HistoryState(strList)
    }


    /**
     * 缓存在查询条件下的停车点搜索（历史记录）
     */
    fun updateHistoryData(aCache: ACache,searchKey:String){
        // Newest searches go first. No limit is applied here; the cap on entries is enforced only
        // when getHistoryList reads the history.
        val hasSearchHistory = aCache.getAsString(this.mSearchType)
        if(null == hasSearchHistory){
            //如果没有缓存记录则不需比较
            aCache.put(mSearchType,searchKey)
        }else{
            //将缓存的搜索记录按照时间顺序排序（最新的放到最前面）
            var latestResult = ""
            // Example: a cached "a##b##c" with key "b" becomes "b##a##c"; with key "d" it becomes
            // "d##a##b##c".
            if (hasSearchHistory.contains("##")){//如果搜索记录大于1条，按照分隔符包含关系判断
                // Entries equal to the key are removed wherever they stand, and other entries are
                // kept whole before the key is prepended.
                //去除此前已搜索记录
                latestResult= hasSearchHistory.split("##").filter { it != searchKey }.joinToString("##")
                //缓存新的搜索记录
                aCache.put(mSearchType,searchKey+"##"+ latestResult)

            }else{//如果搜索记录只有1条，直接判断是否与此次搜索条件相同
                // If the one stored entry equals the key, the cache is left as it is, since that
                // entry is already first.
                if(searchKey != hasSearchHistory){//如果此次搜索记录之前没有搜索过
                    //包含新的搜索结果
                    aCache.put(mSearchType,searchKey+"##"+hasSearchHistory)
                }
            }
        }

    }



    /**
     * Each State subclass carries the result of one call, and the observer of mNearSate branches
     * on these types.
     */
    data class NearParkingInfoState(val parkingInfo: NearParkingInfo) : State()
    data class SearchCarInfoState(val searchCarInfo: SearchCarInfo) : State()
    /**
     * The method string is carried along, so the observer can tell a refresh result from a
     * load-more result.
     */
    data class NearCarListState(val method:String,val carListBean: NearCarListBean) : State()
    data class NearParkingListState(val method:String,val parkingList: MutableList<NearParkingListBean>?) : State()
    data class MapParkingState(val parkingList: MutableList<MapParkingBean>?) : State()
    data class NearParkingOrderState(val parkingOrderList: MutableList<NearParkingOrderBean>) : State()
    /**
     * The list keeps the cache's order, newest search first.
     */
    data class HistoryState(val strList: MutableList<String>) : State()

}
