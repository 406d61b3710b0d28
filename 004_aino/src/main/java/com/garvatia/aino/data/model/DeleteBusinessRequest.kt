/*
 * Serializable request body pairing a nullable business_id with a required, non-null password
 * string.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteBusinessRequest(
    @SerialName("business_id")
    val businessId: Long?,
    @SerialName("password")
    val password: String
)
