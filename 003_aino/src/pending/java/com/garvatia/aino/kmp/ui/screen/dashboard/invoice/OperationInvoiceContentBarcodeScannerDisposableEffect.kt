package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.utils.HardwareBarcodeScannerBuffer
import kotlinx.coroutines.Job

/**
 * Runs when the barcode scanner effect leaves composition. It resets the hardware buffer and
 * commit job, then closes the software scanner.
 */
private class OperationInvoiceContentBarcodeScannerDisposableEffect(
    private val barcodeScannerBuffer: HardwareBarcodeScannerBuffer,
    private val barcodeScannerCommitJob: MutableState<out Any?>,
    private val mySnackBar: StackedSnakbarHostState,
    private val barcodeScannerDisabledString: String,
    private val isSoftwareBarcodeScannerActive: MutableState<out Any?>,
    private val isSoftwareBarcodeScannerProcessing: MutableState<out Any?>,
) : DisposableEffectResult {
    override fun dispose() {
        operationInvoiceContentResetBarcodeScannerBuffer(barcodeScannerBuffer, barcodeScannerCommitJob)
        // This passes showFeedback = false, so disposal asks for no snackbar feedback.
        operationInvoiceContentCloseSoftwareBarcodeScanner(
            mySnackBar = mySnackBar,
            barcodeScannerDisabledString = barcodeScannerDisabledString,
            isSoftwareBarcodeScannerActive = isSoftwareBarcodeScannerActive,
            isSoftwareBarcodeScannerProcessing = isSoftwareBarcodeScannerProcessing,
            showFeedback = false,
        )
    }
}

/** Drops what the hardware scanner typed so far and cancels its pending commit. */
private fun operationInvoiceContentResetBarcodeScannerBuffer(
    barcodeScannerBuffer: HardwareBarcodeScannerBuffer,
    barcodeScannerCommitJob: MutableState<out Any?>,
) {
    barcodeScannerBuffer.reset()
    (barcodeScannerCommitJob.value as? Job)?.cancel()
}

/**
 * Turns the software scanner off; with showFeedback the user is told the scanner is off.
 */
@Suppress("UNCHECKED_CAST")
private fun operationInvoiceContentCloseSoftwareBarcodeScanner(
    mySnackBar: StackedSnakbarHostState,
    barcodeScannerDisabledString: String,
    isSoftwareBarcodeScannerActive: MutableState<out Any?>,
    isSoftwareBarcodeScannerProcessing: MutableState<out Any?>,
    showFeedback: Boolean,
) {
    (isSoftwareBarcodeScannerActive as MutableState<Boolean>).value = false
    (isSoftwareBarcodeScannerProcessing as MutableState<Boolean>).value = false
    if (showFeedback) {
        mySnackBar.showInfoSnackbar(barcodeScannerDisabledString)
    }
}
