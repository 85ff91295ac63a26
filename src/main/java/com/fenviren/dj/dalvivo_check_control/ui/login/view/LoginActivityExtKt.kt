/*
 * Forwards the entered phone number and code to the screen's view model.
 */
package com.fenviren.dj.dalvivo_check_control.ui.login.view

/**
 * 获取登录的验证码
 */
internal fun LoginActivity.getAuthCode() {
    mViewModel?.getAuthCode(mPhoneNo)
}

/**
 * 登录
 */
internal fun LoginActivity.login() {
    mViewModel?.login(mPhoneNo, mMsgCode)
}
