/*
 * Serializable payload carrying a nullable transfer id under the key transfer_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferIdRequest(
    @SerialName("transfer_id")
    val transferId: Long?,
)
