/*
 * Enumerates the two print usages, invoices and labels.
 */
package com.garvatia.aino.printing

enum class PrinterUsage {
    INVOICE,
    LABEL,
}
