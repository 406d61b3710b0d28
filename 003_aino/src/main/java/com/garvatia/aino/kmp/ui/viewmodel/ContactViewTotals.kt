/*
 * Holds the summary sums for a contact's screens as paired debtor/creditor or purchase/sale
 * values.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import io.github.kormium.decimal.Decimal

/**
 * Every field defaults to Decimal.ZERO.
 */
data class ContactViewTotals(
    val transactionDebtor: Decimal = Decimal.ZERO,
    val transactionCreditor: Decimal = Decimal.ZERO,

    val productTradePurchase: Decimal = Decimal.ZERO,
    val productTradeSale: Decimal = Decimal.ZERO,

    val otherDebtor: Decimal = Decimal.ZERO,
    val otherCreditor: Decimal = Decimal.ZERO,
)
