package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Source subscription and the businesses it can be transferred to.
 */
@Serializable
data class SubscriptionTransferTargetsResponse(
    @SerialName("source_subscription_id")
    val sourceSubscriptionId: Long,
    val businesses: List<SubscriptionTransferTarget>,
)
