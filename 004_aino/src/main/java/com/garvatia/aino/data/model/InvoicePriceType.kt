/*
 * Names the two kinds of invoice price adjustment: additions and deductions.
 */
package com.garvatia.aino.data.model

enum class InvoicePriceType {
    ADDITIONS,
    DEDUCTIONS
}
