package com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel

/**
 *
 * @name LoadedState
 */
object LoadedState : State()
