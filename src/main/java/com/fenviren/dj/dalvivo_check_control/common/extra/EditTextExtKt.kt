package com.fenviren.dj.dalvivo_check_control.common.extra

import android.widget.EditText

/**
 * 输入内容, trimmed
 */
val EditText.content: String
    get() = text.toString().trim()
