package com.fenviren.dj.dalvivo_check_control.map

import android.view.View
import android.widget.TextView
import com.zhy.view.flowlayout.TagFlowLayout

/** The tag of a flow layout that reads [text]. */
fun TagFlowLayout.tag(text: String): View =
    (0 until childCount).map { getChildAt(it) }.first { (it as TextView).text.toString() == text }

/**
 * Every child is cast to TextView, so a tag of any other view type throws ClassCastException.
 */
fun TagFlowLayout.texts(): List<String> = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }
