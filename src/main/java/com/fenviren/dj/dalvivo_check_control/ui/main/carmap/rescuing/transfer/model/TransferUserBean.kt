package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.model

/**
 * 转单用户
 */
data class TransferUserBean(
    var workUserId: String,
    var workUserName: String,

    var workUserSim: String,

    var gridId: String?,
    var gridName: String?,
    var childGridId: String?,
    var childGridName: String?,
)
