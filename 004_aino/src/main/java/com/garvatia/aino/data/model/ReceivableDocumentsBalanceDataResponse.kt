/*
 * Lets kotlinx.serialization decode an object whose "list" key holds an array of
 * ReceivableDocumentsBalanceItemResponse entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceivableDocumentsBalanceDataResponse(
    @SerialName("list")
    val list: List<ReceivableDocumentsBalanceItemResponse>
)
