package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

/**
 * The device-local printer list. The defaults are stored per [PrinterUsage] so the invoice and
 * label defaults are independent.
 */
@Serializable
data class DevicePrinters(
    val version: Int = 1,
    val revision: Long = 0,
    val printers: List<SavedPrinter> = emptyList(),
    val invoiceDefault: String? = null,
    val labelDefault: String? = null,
    val migratedKeys: Set<String> = emptySet(),
) {
    /**
     * Returns the id as stored; nothing here checks it against printers.
     */
    fun defaultId(usage: PrinterUsage): String? = when (usage) {
        PrinterUsage.INVOICE -> invoiceDefault
        PrinterUsage.LABEL -> labelDefault
    }

    /**
     * Returns a copy with only that usage's default changed. A null id clears it, and revision is
     * left unchanged.
     */
    fun withDefault(usage: PrinterUsage, id: String?): DevicePrinters = when (usage) {
        PrinterUsage.INVOICE -> copy(invoiceDefault = id)
        PrinterUsage.LABEL -> copy(labelDefault = id)
    }
}
