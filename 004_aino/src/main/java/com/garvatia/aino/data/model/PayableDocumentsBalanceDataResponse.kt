/*
 * Serializable response wrapper whose single field holds the balance items under the JSON key
 * "list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayableDocumentsBalanceDataResponse(
    @SerialName("list")
    val list: List<PayableDocumentsBalanceItemResponse>
)
