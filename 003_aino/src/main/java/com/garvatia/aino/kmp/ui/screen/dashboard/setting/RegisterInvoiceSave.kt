package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.State

/**
 * Always registers a non-null callback; this function never clears it.
 */
private fun registerInvoiceSave(
    registerOnSave: ((() -> Unit)?) -> Unit,
    saveInvoicePreferencesAction: State<() -> Unit>,
) {
    // Reads the latest action at call time, so later recompositions are honoured.
    registerOnSave {
        saveInvoicePreferencesAction.value()
    }
}
