package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * 空的协程代码块
 */
internal val getGridParkingList4: suspend CoroutineScope.() -> Unit = {}
