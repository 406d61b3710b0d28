/*
 * Holds the transaction items decoded from the required serialized field transaction_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransactionListDataResponse(
    @SerialName("transaction_list")
    val transactionList: List<TransactionItemResponse>,
)
