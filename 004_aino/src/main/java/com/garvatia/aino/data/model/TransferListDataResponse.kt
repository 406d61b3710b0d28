/*
 * Decodes a JSON object's transfer_list array into a list of TransferItemResponse entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferListDataResponse(
    @SerialName("transfer_list") val transferList: List<TransferItemResponse>
)
