/*
 * Serializable response body whose JSON object carries receivable document balance items under the
 * key list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollectingDocumentsBalanceDataResponse(
    @SerialName("list")
    val list: List<ReceivableDocumentsBalanceItemResponse>
)
