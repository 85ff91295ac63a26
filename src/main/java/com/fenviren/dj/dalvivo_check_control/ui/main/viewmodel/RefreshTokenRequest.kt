/*
 * Wraps the main API service's refreshToken call; each invoke calls it again and returns its
 * Deferred of BaseBean<Any>.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import kotlinx.coroutines.Deferred

internal class RefreshTokenRequest (){
    operator fun invoke(): Deferred<BaseBean<Any>> = mMainAPiService.refreshToken()
}
