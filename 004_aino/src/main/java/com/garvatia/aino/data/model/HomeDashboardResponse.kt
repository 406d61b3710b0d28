/*
 * Models the home dashboard payload for kotlinx.serialization, mapping snake_case JSON keys onto
 * five summary sections.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each section defaults to an empty summary, so a payload that omits a key still decodes. Sale and
 * purchase invoices share one summary type, and received and paid cheques share another.
 */
@Serializable
data class HomeDashboardResponse(
    @SerialName("profit_loss") val profitLoss: HomeProfitLossSummaryResponse = HomeProfitLossSummaryResponse(),
    @SerialName("sale_invoices") val saleInvoices: HomeInvoiceSummaryResponse = HomeInvoiceSummaryResponse(),
    @SerialName("purchase_invoices") val purchaseInvoices: HomeInvoiceSummaryResponse = HomeInvoiceSummaryResponse(),
    @SerialName("received_cheques") val receivedCheques: HomeChequeSummaryResponse = HomeChequeSummaryResponse(),
    @SerialName("paid_cheques") val paidCheques: HomeChequeSummaryResponse = HomeChequeSummaryResponse()
)
