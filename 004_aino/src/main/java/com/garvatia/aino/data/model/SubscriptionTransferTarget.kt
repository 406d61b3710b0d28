package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Single candidate business for subscription transfer.
 */
@Serializable
data class SubscriptionTransferTarget(
    val id: Long,
    val name: String,
)
