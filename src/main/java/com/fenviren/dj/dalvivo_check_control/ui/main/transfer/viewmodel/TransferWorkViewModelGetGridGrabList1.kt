/*
 * Stores the two grid filter arguments at construction so that a later parameterless invoke can
 * issue the grid grab-list request; every invoke passes those same stored values and returns the
 * Deferred unawaited.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridWorkBean

import kotlinx.coroutines.Deferred

internal class TransferWorkViewModelGetGridGrabList1(
private val searchGridType: String,
private val gridName: String
) : Function0<Deferred<BaseBean<List<GridWorkBean>>>> {
    override operator fun invoke(): Deferred<BaseBean<List<GridWorkBean>>> = mMainAPiService.getGridGrabList(searchGridType, gridName)
}
