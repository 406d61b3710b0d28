/*
 * Serializable request naming a source and a destination business, a source subscription and a
 * password; the three ids map to snake_case JSON keys, while password keeps its own name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferSubscriptionRequest (

    @SerialName("source_business_id")
    val sourceBusinessId: Long,

    @SerialName("destination_business_id")
    val destinationBusinessId: Long,

    @SerialName("source_subscription_id")
    val sourceSubscriptionId: Long,

    val password: String
)
