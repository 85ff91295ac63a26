package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 *     desc   : 搜索输入框，按下键盘的搜索键或回车键时回调输入的内容
 */
class SearchEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = android.R.attr.editTextStyle) : EditText(context, attrs, defStyleAttr) {

    /**
     * The callback gets the trimmed text, also when it is empty. A hardware Enter fires on key down
     * only; its key up is consumed so it does not fire twice.
     */
    fun getSearchContent(searchContent: (String) -> Unit) {
        setOnEditorActionListener { _, actionId, event ->
            when {
                event != null && event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        searchContent(text.toString().trim())
                    }
                    true
                }
                actionId == EditorInfo.IME_ACTION_SEARCH -> {
                    searchContent(text.toString().trim())
                    true
                }
                else -> false
            }
        }
    }
}
