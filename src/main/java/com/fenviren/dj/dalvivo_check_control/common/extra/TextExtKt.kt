package com.fenviren.dj.dalvivo_check_control.common.extra

import android.content.Context
import android.widget.TextView

/**
 * 文本内容, trimmed (EditText and buttons are TextViews too)
 */
fun TextView.getTextContent(): String = text.toString().trim()

/**
 * Sets the text as given, without trimming.
 */
fun TextView.setTextContent(content: String) {
    text = content
}

/**
 * 屏幕高度 in pixels
 */
fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels
