/*
 * Bundles the filters of six contact lists into one serializable body for an Excel export of a
 * contact view, so a single request carries the filters for every list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is written under its snake_case serial name; the paired transaction and cheque
 * fields share a type and differ only by key.
 */
@Serializable
data class ContactViewExportExcelRequest(
    @SerialName("transaction_filters") val transactionFilters: ContactTransactionListRequest,
    @SerialName("transaction_details_filters") val transactionDetailsFilters: ContactTransactionListRequest,
    @SerialName("product_trade_filters") val productTradeFilters: ContactProductTradeListRequest,
    @SerialName("received_cheque_request") val receivedChequeRequest: ChequeListPrintRequest,
    @SerialName("paid_cheque_request") val paidChequeRequest: ChequeListPrintRequest,
    @SerialName("draft_filters") val draftFilters: ContactDraftListRequest
)
