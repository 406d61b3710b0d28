/*
 * Deserializes one ledger account entry; all four fields are required, transaction_count mapping
 * to transactionCount.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GeneralLedgerAccountItemResponse(
    val id: Long,
    val name: String,
    val path: String,
    @SerialName("transaction_count") val transactionCount: Int,
)
