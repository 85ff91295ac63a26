/*
 * Wraps the grabbed-list request as a parameterless function object: invoke calls
 * mMainAPiService.getGrabbedList() and returns its Deferred unawaited, so the caller handles
 * awaiting and errors.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.WorkInfoBean

import kotlinx.coroutines.Deferred

internal object TransferWorkViewModelGetGrabbedList1: Function0<Deferred<BaseBean<List<WorkInfoBean>>>> {
    override operator fun invoke(): Deferred<BaseBean<List<WorkInfoBean>>> = mMainAPiService.getGrabbedList()
}
