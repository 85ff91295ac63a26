/*
 * Loads a grid list and a paged list of restricted vehicles from mMainAPiService, reporting each
 * request's progress through one LiveData of State. Each call hands launchOnUITryCatch four
 * blocks: the first emits LoadingState and makes the request, the second turns the response into a
 * result state or ErrorState by its code, the third turns a thrown exception into ErrorState, and
 * the fourth emits LoadedState. Both requests share the same LiveData, so observers tell results
 * apart by the State subclass.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.LimitCarBean

class LimitCarViewModel : BaseViewModel() {
    private val _mLimitCarSate = MutableLiveData<State>() //数据源初始化
    val mLimitCarSate: LiveData<State>
        get() = _mLimitCarSate //UI数据发生改变时回调这里监听


    /**
     * Page number of the last restricted-vehicle request, starting at 1; it is the only state kept
     * between calls.
     */
    private var mPageNum = 1


    /**
     * 网格列表
     */
    fun getGridList() {
        launchOnUITryCatch({
            _mLimitCarSate.value = LoadingState(R.string.dialog_loading)
            mMainAPiService.getGridList()
        },{
            // Only a code equal to ErrorStatus.SUCCESS counts as success; any other code is passed
            // on with the server's message.
            if (it.code == ErrorStatus.SUCCESS) {
                _mLimitCarSate.value = GridListState(it.result)
            } else {
                _mLimitCarSate.value = ErrorState(it.message, it.code)
            }
        },{
            _mLimitCarSate.value = ErrorState(ExceptionHandle.handleException(it))
        },{
            _mLimitCarSate.value = LoadedState
        },true)
    }

    /**
     * 限行车辆列表
     * @param method "refresh" 从第一页开始加载，否则加载下一页
     * @param limit 限行状态
     * @param gridId 网格Id
     */
    fun getLimitCarList(method: String, limit: Int? = null, gridId: String) {
        // Any method other than "refresh" advances the page before the request; a failed request
        // rolls it back, so the next call retries that page. Example: refresh loads page 1,
        // two more calls load pages 2 and 3.
        if (method == "refresh") {
            mPageNum = 1
        } else {
            mPageNum++
        }
        launchOnUITryCatch({
            _mLimitCarSate.value = LoadingState(R.string.dialog_loading)
            // The page size is fixed at 20, and limit may be null when no restriction status is
            // chosen.
            mMainAPiService.getLimitCarList(limit, gridId, mPageNum, 20)
        },{
            if (it.code == ErrorStatus.SUCCESS) {
                // The method is carried in the state so the observer can tell a first-page result
                // from a later page.
                _mLimitCarSate.value = LimitCarListState(method, it.result)
            } else {
                // A failed refresh leaves mPageNum at 1, so only a later-page request needs the
                // rollback.
                if (method != "refresh") {
                    mPageNum--
                }
                _mLimitCarSate.value = ErrorState(it.message, it.code)
            }
        },{
            // Same rollback as for a non-success code, here for a request that throws.
            if (method != "refresh") {
                mPageNum--
            }
            _mLimitCarSate.value = ErrorState(ExceptionHandle.handleException(it))
        },{
            _mLimitCarSate.value = LoadedState
        },true)
    }

    /**
     * 网格列表状态
     * @property gridList List<GridBean>?
     */
    data class GridListState(val gridList: List<GridBean>?) : State()

    /**
     * 限行车辆列表状态
     * @property carBean LimitCarBean?
     * @property method String
     */
    data class LimitCarListState(val method: String, val carBean: LimitCarBean?) : State()

}
