/*
 * Keeps the search screen's state for its observers. Every result goes out through one LiveData
 * stream as a State subtype. Search history is held in ACache under a single key:
 * updateHistoryData writes it, and getHistoryList reads it, trims it and emits it. searchData
 * calls the main API service and turns the response code or any thrown exception into a result or
 * error state. History and search results share the stream, so observers must branch on the
 * state's type.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.search.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.search.model.CarAndParkingBean
import com.fenviren.dj.dalvivo_check_control.R

import java.util.Arrays

class SearchViewModel : BaseViewModel() {
    // History is kept in the cache as one "##"-joined string, newest entry first
    private val mSearchType = "dalvivo_car_parking"
    /**
     * Only this ViewModel writes the stream, and views observe it read-only through mSearchState.
     */
    private val _mSearchState = MutableLiveData<State>()
    val mSearchState: LiveData<State>
        get() = _mSearchState

    data class HistoryState(val strList: List<String>) : State()
    data class CarAndParkingState(val carAndParkingBean: CarAndParkingBean) : State()

    /**
     * Emits a HistoryState even when nothing is cached, and the list is then empty.
     */
    fun getHistoryList(aCache: ACache) {
        val strList = mutableListOf<String>()
        aCache.getAsString(mSearchType)?.let {
            if (it.contains("##")) {
                val split = it.split("##").toTypedArray()
                // Each read drops only one entry: 21 stored entries become 20, which are written
                // back, while 25 entries become 24.
                if (split.size > 20) {
                    // Shortening the array by one removes its last element, which is the oldest
                    // entry.
                    val copyOf = Arrays.copyOf(split, split.size - 1)
                    val strdata = StringBuilder()
                    copyOf.forEachIndexed { index, s ->
                        strdata.append(s)
                        if (index != copyOf.size - 1) {
                            strdata.append("##")
                        }
                    }
                    aCache.put(mSearchType, strdata.toString())
                    strList.addAll(copyOf.toList())
                } else {
                    strList.addAll(split.toList())
                }
            } else {
                // A stored value with no separator is a single entry.
                strList.add(it)
            }
        }
        _mSearchState.value = HistoryState(strList)
    }

    /**
     * Stores no limit on entries. Trimming happens on the next getHistoryList read.
     */
    fun updateHistoryData(aCache: ACache, searchKey: String) {
        // If nothing is cached yet, the elvis branch stores searchKey by itself.
        aCache.getAsString(mSearchType)?.let {
            if (it.contains("##")) {
                // Removes every earlier copy of the key before prepending it, so it appears only
                // once. For example, "b##a##c" with key "a" becomes "a##b##c".
                val newData = it.split("##").filter { s -> s != searchKey }.joinToString("##")
                val strdata = StringBuilder()
                strdata.append(searchKey)
                strdata.append("##")
                strdata.append(newData)
                aCache.put(mSearchType, strdata.toString())
            } else {
                // If the single stored entry equals the key, the cache is left unchanged.
                if (searchKey != it) {
                    val strdata = StringBuilder()
                    strdata.append(searchKey)
                    strdata.append("##")
                    strdata.append(it)
                    aCache.put(mSearchType, strdata.toString())
                }
            }
        } ?: aCache.put(mSearchType, searchKey)
    }

    fun searchData(searchKey: String) {
        launchOnUITryCatch({
            // The loading state is emitted inside the first block, before the request is made.
            _mSearchState.value = LoadingState(R.string.dialog_loading_search)
            mMainAPiService.getCarAndParkingList(searchKey)
        }, { r ->
            if (r.code == ErrorStatus.SUCCESS) {
                val carAndParkingBean = r.result
                _mSearchState.value = CarAndParkingState(carAndParkingBean)
            } else {
                _mSearchState.value = ErrorState(r.message, r.code)
            }
        }, { e ->
            val handleException = ExceptionHandle.handleException(e)
            // Thrown exceptions are converted by ExceptionHandle into the error state.
            _mSearchState.value = ErrorState(handleException)
        }, {
            _mSearchState.value = LoadedState
        }, true)

    }
}
