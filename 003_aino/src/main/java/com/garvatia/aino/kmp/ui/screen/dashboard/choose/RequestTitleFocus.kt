/*
 * Suspends for 100 milliseconds, then asks the title field's focus requester for focus.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import com.garvatia.aino.kmp.ui.component.FieldStates
import kotlinx.coroutines.delay

internal suspend fun requestTitleFocus(titleTextField: FieldStates) {
    delay(100)
    titleTextField.focusRequester.requestFocus()
}
