/*
 * Carries one receive ID under the "receive_id" key, and the ID may be null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceiveIdRequest(
    @SerialName("receive_id")
    val receiveId: Long?,
)
