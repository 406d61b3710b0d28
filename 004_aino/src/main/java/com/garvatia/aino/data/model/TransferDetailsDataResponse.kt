/*
 * Wraps a single transfer item decoded from the required serialized field transfer.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferDetailsDataResponse(
    @SerialName("transfer")
    val transfer: TransferItemResponse,
)
