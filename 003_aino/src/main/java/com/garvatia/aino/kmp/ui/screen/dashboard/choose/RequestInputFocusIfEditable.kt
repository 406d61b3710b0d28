/*
 * Requests focus for the input only when it is both expanded and editable; otherwise it does
 * nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.focus.FocusRequester

private fun requestInputFocusIfEditable(
    expanded: Boolean,
    isInputEditable: Boolean,
    focusRequester: FocusRequester
) {
    if (expanded && isInputEditable) {
        focusRequester.requestFocus()
    }
}
