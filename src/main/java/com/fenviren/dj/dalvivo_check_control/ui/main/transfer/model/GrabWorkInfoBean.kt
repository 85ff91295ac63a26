/*
 * Carries one page of WorkInfoBean items; lastPage flags the final page, and list may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

data class GrabWorkInfoBean(
    var lastPage: Boolean,
    var list: List<WorkInfoBean>?
)
