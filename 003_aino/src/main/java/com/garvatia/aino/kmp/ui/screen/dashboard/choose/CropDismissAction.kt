/*
 * Wraps the dialog and processing state in a no-argument function object that passes both to
 * dismiss when invoked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableState

internal class CropDismissAction(
    private val showDialog: MutableState<Boolean>,
    private val isProcessing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dismiss(showDialog = showDialog, isProcessing = isProcessing)
    }
}
