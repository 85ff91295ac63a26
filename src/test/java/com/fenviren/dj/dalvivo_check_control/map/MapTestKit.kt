package com.fenviren.dj.dalvivo_check_control.map

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.zhy.view.flowlayout.TagFlowLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Lets the app's looper clock run on (debounced searches, countdowns); the click guard reads the wall clock: settle(). */
fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The list's row that shows [text] in its [textId] view, scrolled into sight as a user would. */
fun AppTest.row(list: RecyclerView, textId: Int, text: String): View {
    for (position in 0 until list.adapter!!.itemCount) {
        list.scrollToPosition(position)
        settle(40)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { list.getChildAdapterPosition(it) == position }
        if (row?.findViewById<TextView>(textId)?.text?.toString() == text) return row
    }
    throw AssertionError("no row shows $text")
}

/** The texts of the list's rows in [textId], in order. */
fun AppTest.rowTexts(list: RecyclerView, textId: Int): List<String> = (0 until list.adapter!!.itemCount).map { position ->
    list.scrollToPosition(position)
    settle(40)
    (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildAdapterPosition(it) == position }
        .findViewById<TextView>(textId).text.toString()
}

/** The tag of a flow layout that reads [text]. */
fun TagFlowLayout.tag(text: String): View =
    (0 until childCount).map { getChildAt(it) }.first { (it as TextView).text.toString() == text }

fun TagFlowLayout.texts(): List<String> = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

