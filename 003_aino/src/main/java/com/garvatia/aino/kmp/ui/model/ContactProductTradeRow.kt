/*
 * Holds one product's purchase and sale amounts and totals as an immutable value.
 */
package com.garvatia.aino.kmp.ui.model

import io.github.kormium.decimal.Decimal

/**
 * Every amount here is a non-null Decimal.
 */
data class ContactProductTradeRow(
    val productId: Long,
    val accountingCode: Long,
    val category: String,
    val product: String,
    val purchaseAmount: Decimal,
    val saleAmount: Decimal,
    val purchaseTotal: Decimal,
    val saleTotal: Decimal
)
