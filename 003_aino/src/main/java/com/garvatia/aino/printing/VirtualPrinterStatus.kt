/*
 * Three possible outcomes of a virtual printer run, stored as a report's status.
 */
package com.garvatia.aino.printing

enum class VirtualPrinterStatus {
    ACCEPTED,
    FAILED,
    CANCELLED,
}
