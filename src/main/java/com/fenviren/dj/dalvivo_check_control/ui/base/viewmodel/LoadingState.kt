package com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel

/**
 *
 * @name LoadingState
 */
data class LoadingState constructor(
        val resId: Int = 0
) : State()
