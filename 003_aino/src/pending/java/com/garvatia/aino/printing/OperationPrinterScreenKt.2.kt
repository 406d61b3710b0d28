package com.garvatia.aino.printing

import androidx.compose.runtime.Composable

// This file holds one part of the top-level declarations in OperationPrinterScreen.kt.
// This part is a wrapper that re-runs the printer content screen with the same inputs.
// Members used here, declared elsewhere:
//   OperationPrinterContent
@Composable
private fun restartOperationPrinterContent(
    printerId: String?,
    initialPrinter: SavedPrinter?,
    isDetailLoading: Boolean,
    isSaveLoading: Boolean,
    loadError: String?,
    saveError: String?,
    formResetKey: Int,
    transport: PrinterTransport?,
    isDialog: Boolean,
    onBackClick: () -> Unit,
    onRetry: () -> Unit,
    onSubmit: (SavedPrinterRequest, PrinterTransport) -> Unit,
    onUpdate: (SavedPrinterRequest, PrinterTransport) -> Unit
) {
    // Every argument is passed by name and unchanged, so this call renders exactly what a direct
    // call would. A parameter added to OperationPrinterContent must also be added here to reach it
    // through this wrapper.
    OperationPrinterContent(
        printerId = printerId,
        initialPrinter = initialPrinter,
        isDetailLoading = isDetailLoading,
        isSaveLoading = isSaveLoading,
        loadError = loadError,
        saveError = saveError,
        formResetKey = formResetKey,
        transport = transport,
        isDialog = isDialog,
        onBackClick = onBackClick,
        onRetry = onRetry,
        onSubmit = onSubmit,
        onUpdate = onUpdate
    )
}
