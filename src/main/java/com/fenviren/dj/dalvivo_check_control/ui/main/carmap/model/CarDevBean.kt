/*
 * Holds vehicle control commands in two lists, dev and car; each entry has a title, a type and
 * optional ids.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model

/**
 * Both lists are non-null, but terminalId and deviceId in each entry may be null.
 */
data class CarDevBean (
    var dev: List<CarCommandInfo>,
    var car: List<CarCommandInfo>
){
    /**
     * 控车命令
     * */
    data class CarCommandInfo(
        var optTitle: String,
        var optType: String,
        var terminalId: String?,
        var deviceId: String?
    )
}
