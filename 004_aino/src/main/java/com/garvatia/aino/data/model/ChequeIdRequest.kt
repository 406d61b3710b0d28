/*
 * Request body serialized to JSON with a nullable cheque_id field.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChequeIdRequest(
    @SerialName("cheque_id") val chequeId: Long?
)
