/*
 * Decodes a JSON body holding account items and, under all_account_ids, a separate list of Long
 * ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GeneralLedgerAccountListResponse(
    @SerialName("items") val items: List<GeneralLedgerAccountItemResponse>,
    @SerialName("all_account_ids") val allAccountIds: List<Long>,
)
