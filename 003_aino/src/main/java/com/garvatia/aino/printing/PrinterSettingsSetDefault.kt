/*
 * Passes a usage and an optional printer id on to the store's default setting.
 */
package com.garvatia.aino.printing

internal suspend fun setDefaultPrinter(
    store: DevicePrinterStore,
    usage: PrinterUsage,
    id: String?,
) {
    store.setDefault(usage, id)
}
