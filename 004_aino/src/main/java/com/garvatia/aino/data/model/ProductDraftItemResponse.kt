/*
 * Holds one product draft item as decoded from snake_case JSON: an invoice of some InvoiceType, a
 * contact, and input, output, sub and total amounts. Each amount goes through DecimalSerializer
 * into Decimal, and the other fields use the plain kotlinx.serialization types.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, invoice_id, contact_accounting_code and contact_id may be missing
 * and then become null, 0 and null. Every other key must be present or decoding fails. That
 * includes date, which is nullable but has no default.
 */
@Serializable
data class ProductDraftItemResponse(
    val id: Long,
    @SerialName("invoice_id")
    val invoiceId: Long? = null,
    val type: InvoiceType,
    val date: LocalDateTime?,
    @SerialName("invoice_number")
    val invoiceNumber: Long,
    val description: String,
    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long = 0L,
    @SerialName("contact_id")
    val contactId: Long? = null,
    @SerialName("contact_name")
    val contactName: String,
    @SerialName("input_amount")
    @Serializable(with = DecimalSerializer::class)
    val inputAmount: Decimal,
    @SerialName("output_amount")
    @Serializable(with = DecimalSerializer::class)
    val outputAmount: Decimal,
    @SerialName("sub_input_amount")
    @Serializable(with = DecimalSerializer::class)
    val subInputAmount: Decimal,
    @SerialName("sub_output_amount")
    @Serializable(with = DecimalSerializer::class)
    val subOutputAmount: Decimal,
    @SerialName("total_price")
    @Serializable(with = DecimalSerializer::class)
    val totalPrice: Decimal,
    )
