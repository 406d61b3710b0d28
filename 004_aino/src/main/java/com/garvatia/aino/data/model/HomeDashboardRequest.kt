/*
 * Describes a serializable dashboard query with an optional date range, an optional project and
 * flags that choose which sections to include; each property maps to a snake_case JSON key.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer as LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates travel as ISO-8601 date strings. Every property has a default, so with kotlinx Json's
 * default encodeDefaults = false, an instance built with no arguments encodes as an empty object.
 */
@Serializable
data class HomeDashboardRequest(
    @SerialName("start_date") @Serializable(with = LocalDateSerializer::class) val startDate: LocalDate? = null,
    @SerialName("end_date") @Serializable(with = LocalDateSerializer::class) val endDate: LocalDate? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("include_profit_loss") val includeProfitLoss: Boolean = true,
    @SerialName("include_sale_invoices") val includeSaleInvoices: Boolean = true,
    @SerialName("include_purchase_invoices") val includePurchaseInvoices: Boolean = true,
    @SerialName("include_received_cheques") val includeReceivedCheques: Boolean = true,
    @SerialName("include_paid_cheques") val includePaidCheques: Boolean = true,
)
