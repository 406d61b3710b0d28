/*
 * Request model for a paged list of cash flow transactions, filtered by cash flow id and invoice
 * id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the paging fields default to null; both ids must be passed, though null is allowed.
 */
@Serializable
data class CashFlowTransactionListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("cash_flow_id") val cashFlowId: Long?,
    @SerialName("invoice_id") val invoiceId: Long?,
)
