/*
 * Waits briefly, focuses the discount field, then shows the keyboard if present.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.ui.platform.SoftwareKeyboardController

import com.garvatia.aino.kmp.ui.component.FieldStates

import kotlinx.coroutines.delay

internal suspend fun requestDiscountFieldFocus(
    discountTextField: FieldStates,
    keyboard: SoftwareKeyboardController?,
) {
    // Cancellation during this 100 ms delay skips both steps below.
    delay(100)
    discountTextField.focusRequester.requestFocus()
    keyboard?.show()
}
