/*
 * Carries one contact's identifiers, name and four decimal purchase and sale figures as immutable
 * values with no logic.
 */
package com.garvatia.aino.kmp.ui.model

import io.github.kormium.decimal.Decimal

data class ProductCustomerVendorRow(
    val contactId: Long,
    val accountingCode: Long,
    val name: String,
    val purchaseAmount: Decimal,
    val saleAmount: Decimal,
    val purchaseTotal: Decimal,
    val saleTotal: Decimal,
)
