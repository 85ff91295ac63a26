/*
 * Holds up to three optional photo file strings, each nullable.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model

data class ChargePhotoBean(
    var firstFile: String?, // 第一张图片
    var secondFile: String?, // 第二张图片
    var threeFile: String? // 第三张图片
)
