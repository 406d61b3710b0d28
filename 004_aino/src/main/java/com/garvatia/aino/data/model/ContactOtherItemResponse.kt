/*
 * Holds one serializable line item with optional links to a document, invoice, cash flow or
 * transfer, plus a date, description, debtor and creditor amounts, a balance and a diagnosis text.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The link ids and cash-flow fields default to null, so those keys may be absent. Under default
 * Json settings, type, date, debtor and creditor must be present but may be null. Amounts decode
 * through DecimalSerializer and the date from ISO-8601 text.
 */
@Serializable
data class ContactOtherItemResponse(
    val id: Long,
    @SerialName("document_id") val documentId: Long? = null,
    @SerialName("invoice_id") val invoiceId: Long? = null,
    @SerialName("cash_flow_id") val cashFlowId: Long? = null,
    @SerialName("cash_flow_direction") val cashFlowDirection: CashFlowDirection? = null,
    @SerialName("cash_flow_type") val cashFlowType: CashFlowType? = null,
    @SerialName("transfer_id") val transferId: Long? = null,
    val type: InvoiceType?,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    val description: String,
    @Serializable(with = DecimalSerializer::class)
    val debtor: Decimal?,
    @Serializable(with = DecimalSerializer::class)
    val creditor: Decimal?,
    @Serializable(with = DecimalSerializer::class)
    val balance: Decimal,
    val diagnosis: String
)
