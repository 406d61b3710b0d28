/*
 * Holds one invoice item line with its product reference, date, quantity and prices.
 */
package com.garvatia.aino.kmp.ui.model

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

/**
 * Only productId and date may be null, and totalPrice is kept as given rather than derived from
 * quantity and unitPrice.
 */
data class ContactTransactionDetailsInvoiceItemRow(
    val id: Long,
    val productId: Long?,
    val productAccountingCode: Long,
    val productName: String,
    val date: LocalDate?,
    val description: String,
    val quantity: Decimal,
    val unitPrice: Decimal,
    val totalPrice: Decimal
)
