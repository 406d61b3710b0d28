/*
 * Serializes a nullable business id into JSON under the business_id key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessIdRequest(
    @SerialName("business_id")
    val businessId: Long?
)
