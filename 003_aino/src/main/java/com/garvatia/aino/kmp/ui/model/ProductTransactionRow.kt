/*
 * An immutable row of a product's transaction history that carries its input, output, balance,
 * amount and unit price as Decimal values, with nullable invoice, document and contact links, a
 * nullable date and an opening-balance flag.
 */
package com.garvatia.aino.kmp.ui.model

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

data class ProductTransactionRow(
    val id: Long,
    val invoiceId: Long?,
    val documentId: Long?,
    val contactId: Long?,
    val isOpeningBalance: Boolean,
    val date: LocalDate?,
    val documentNumber: Long,
    val description: String,
    val person: String,
    val input: Decimal,
    val output: Decimal,
    val balance: Decimal,
    val amount: Decimal,
    val unitPrice: Decimal
)
