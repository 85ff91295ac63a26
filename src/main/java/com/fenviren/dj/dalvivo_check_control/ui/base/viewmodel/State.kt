package com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel

/**
 * ViewModel内容状态基类
 * @name State
 */
open class State {}
