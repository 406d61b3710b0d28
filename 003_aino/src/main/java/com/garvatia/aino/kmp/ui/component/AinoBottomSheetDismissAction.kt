/*
 * Wraps a dismiss function so callers can invoke it directly, with a follow-up callback that
 * defaults to a no-op.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Stable

@Stable
class AinoBottomSheetDismissAction(
    private val dismiss: (afterDismiss: () -> Unit) -> Unit
) {
    operator fun invoke(afterDismiss: () -> Unit = {}) {
        dismiss(afterDismiss)
    }
}
