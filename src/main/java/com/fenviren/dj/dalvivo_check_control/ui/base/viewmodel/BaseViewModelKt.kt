package com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel
