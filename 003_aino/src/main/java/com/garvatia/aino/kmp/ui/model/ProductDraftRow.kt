/*
 * Holds one draft line as immutable values: its invoice type, optional invoice, contact and date,
 * plus decimal input, output and amount.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.InvoiceType
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

data class ProductDraftRow(
    val id: Long,
    val invoiceId: Long?,
    val contactId: Long?,
    val type: InvoiceType,
    val date: LocalDate?,
    val description: String,
    val person: String,
    val input: Decimal,
    val output: Decimal,
    val amount: Decimal,
)
