/*
 * TextWatcher with empty default bodies, so an implementer overrides only the callbacks it needs
 * and leaves the rest as no-ops.
 */
package com.fenviren.dj.dalvivo_check_control.common.interf

import android.text.Editable
import android.text.TextWatcher

interface MyTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
