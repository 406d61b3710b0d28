package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for the businesses a subscription can be transferred to.
 */
@Serializable
data class SubscriptionTransferTargetsRequest(
    @SerialName("source_business_id")
    val sourceBusinessId: Long,
)
