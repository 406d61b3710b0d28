/*
 * One contact draft row: nullable invoice id, person id and date, with a Decimal amount and text
 * fields.
 */
package com.garvatia.aino.kmp.ui.model

import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

data class ContactDraftRow(
    val id: Long,
    val invoiceId: Long?,
    val personId: Long?,
    val date: LocalDate?,
    val number: Long,
    val description: String,
    val person: String,
    val amount: Decimal,
    val project: String
)
