/*
 * Request body for checking a discount code against a subscription type, serialized with
 * snake_case keys for the platform fields.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both platform flags default to true and the upgrade list to empty, so callers may pass only type
 * and discount.
 */
@Serializable
data class CheckDiscountRequest(
    val type: SubscriptionType,
    val discount: String,
    @SerialName("use_mobile")
    val useMobile: Boolean = true,
    @SerialName("use_desktop")
    val useDesktop: Boolean = true,
    @SerialName("upgrade_platforms")
    val upgradePlatforms: List<BusinessSubscriptionPlatform> = emptyList()
)
