/*
 * Models the decoded response for invoice totals grouped by contact: the listed items plus counts
 * and money totals over the result. Each money field is decoded by DecimalSerializer into a
 * Decimal, and SerialName maps the snake_case JSON keys to these properties.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization treats every key as required and decoding
 * fails if any is absent.
 */
@Serializable
data class InvoiceSummaryByContactListResponse(
    val items: List<InvoiceSummaryByContactItemResponse>,
    @SerialName("total_count") val totalCount: Int,
    @SerialName("total_invoice_count") val totalInvoiceCount: Int,
    @SerialName("total_amount") @Serializable(with = DecimalSerializer::class) val totalAmount: Decimal,
    @SerialName("total_paid") @Serializable(with = DecimalSerializer::class) val totalPaid: Decimal,
    @SerialName("total_remaining") @Serializable(with = DecimalSerializer::class) val totalRemaining: Decimal,
    @SerialName("total_discount") @Serializable(with = DecimalSerializer::class) val totalDiscount: Decimal,
    @SerialName("total_profit") @Serializable(with = DecimalSerializer::class) val totalProfit: Decimal
)
