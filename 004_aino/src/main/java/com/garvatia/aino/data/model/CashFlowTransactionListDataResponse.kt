/*
 * Serializable wrapper whose transaction items are read from the serial key transaction_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashFlowTransactionListDataResponse(
    @SerialName("transaction_list")
    val transactionList: List<CashFlowTransactionListItem>
)
