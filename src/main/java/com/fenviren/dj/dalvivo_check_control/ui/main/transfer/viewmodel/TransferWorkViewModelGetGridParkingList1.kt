/*
 * Turns the grid parking-list request into a parameterless function object around a stored query
 * map; invoke passes that same map reference, so entries changed before invoke are what get sent.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel

import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridParkingBean

import kotlinx.coroutines.Deferred

internal class TransferWorkViewModelGetGridParkingList1(
private val map: ArrayMap<String, Any>
) : Function0<Deferred<BaseBean<GridParkingBean>>> {
    override operator fun invoke(): Deferred<BaseBean<GridParkingBean>> = mMainAPiService.getGridParkingList(map)
}
