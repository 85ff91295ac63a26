/*
 * Limits how many digits an EditText accepts after the decimal point, treating ',' like '.' for
 * keyboards that emit a comma. Returning null keeps the typed text and returning "" drops it.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入类型 小数点后最大位数
 */
class DecimalDigitsInputFilter(private val decimalDigits: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int,
                        dend: Int): CharSequence? {
        var dotPos = -1
        val len = dest.length

        // 查找小数点位置，没有小数点就不进行处理
        // 逗号兼容处理：小米某些机型小数点按键是","
        for (i in 0 until dest.length) {
            val c = dest[i]

            if (c == '.' || c == ',') {
                dotPos = i
                break
            }
        }

        // 没有小数点 则不处理
        if (dotPos >= 0) {
            // 已经输入了小数点,就不能再输入小数点
            if (source == "." || source == ",") {
                return ""
            }
            // 如果光标位置小于小数点，则不受限制,
            // 若小数位数已达上限，则不能添加新内容
            if (dend <= dotPos) {
                return null
            }
            // With decimalDigits 2, the text "3.1" gives 3 - 1 = 2 and is accepted, while "3.14"
            // gives 4 - 1 = 3 and is rejected, which caps it at two decimals.
            if (len - dotPos > decimalDigits) {
                return ""
            }
        }

        return null
    }

}
