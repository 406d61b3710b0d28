/*
 * Removes a printer from the store and resets the delete dialog state.
 */
package com.garvatia.aino.printing

import androidx.compose.runtime.MutableState

internal suspend fun deletePrinter(
    store: DevicePrinterStore,
    printer: SavedPrinter,
    deleteVisible: MutableState<Boolean>,
    deleting: MutableState<SavedPrinter?>,
) {
    store.remove(printer.id)
    // Reached only if remove returns without throwing.
    deleteVisible.value = false
    deleting.value = null
}
