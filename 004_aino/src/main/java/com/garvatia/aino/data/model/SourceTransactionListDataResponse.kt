/*
 * Holds the transaction items decoded from the JSON field "transaction_list" of a response.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SourceTransactionListDataResponse(
    @SerialName("transaction_list") val transactionList: List<SourceTransactionItemResponse>
)
