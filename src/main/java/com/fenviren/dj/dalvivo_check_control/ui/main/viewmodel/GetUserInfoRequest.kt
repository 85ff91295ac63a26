/*
 * Wraps the main API service's getUserInfo call; each invoke returns that call's Deferred, which
 * yields a BaseBean of UserInfoBean.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.model.UserInfoBean
import kotlinx.coroutines.Deferred

internal class GetUserInfoRequest (){
    operator fun invoke(): Deferred<BaseBean<UserInfoBean>> = mMainAPiService.getUserInfo()
}
