/*
 * Describes one entry of a JSON response as an immutable value that kotlinx.serialization decodes,
 * with each snake_case key mapped to a property by SerialName. Every monetary field goes through
 * DecimalSerializer into Decimal, and the date is parsed as an ISO-8601 local date-time with no
 * zone.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the six link fields, from documentId to transferId, default to null and may be left out of
 * the input. Under default Json settings every other key must be present. Type, date, debtor and
 * creditor may still be JSON null.
 */
@Serializable
data class ProductOtherItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("document_id")
    val documentId: Long? = null,
    @SerialName("invoice_id")
    val invoiceId: Long? = null,
    @SerialName("cash_flow_id")
    val cashFlowId: Long? = null,
    @SerialName("cash_flow_direction")
    val cashFlowDirection: CashFlowDirection? = null,
    @SerialName("cash_flow_type")
    val cashFlowType: CashFlowType? = null,
    @SerialName("transfer_id")
    val transferId: Long? = null,
    @SerialName("type")
    val type: InvoiceType?,
    @SerialName("date")
    @Serializable(LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    @SerialName("description")
    val description: String,
    @SerialName("debtor")
    @Serializable(DecimalSerializer::class)
    val debtor: Decimal?,
    @SerialName("creditor")
    @Serializable(DecimalSerializer::class)
    val creditor: Decimal?,
    @SerialName("balance")
    @Serializable(DecimalSerializer::class)
    val balance: Decimal,
    @SerialName("diagnosis")
    val diagnosis: String,
    @SerialName("main_amount")
    @Serializable(DecimalSerializer::class)
    val mainAmount: Decimal,
    @SerialName("sub_amount")
    @Serializable(DecimalSerializer::class)
    val subAmount: Decimal,
)
