/*
 * Decodes a response whose transaction_list key must be present, mapping each element to
 * ContactTransactionDetailsItemResponse.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactTransactionDetailsListDataResponse(
    @SerialName("transaction_list")
    val transactionList: List<ContactTransactionDetailsItemResponse>,
)
