/*
 * Declares exactly two constants, MAIN and SUB, for classifying an invoice unit.
 */
package com.garvatia.aino.data.model

enum class InvoiceUnitType {
    MAIN,
    SUB
}
