/*
 * Settings view model that adds nothing to BaseViewModel.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.setting.viewmodel

import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel

class SettingViewModel : BaseViewModel()
