/*
 * Request body for adding a subscription, serialized by kotlinx.serialization with snake_case JSON
 * keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type, gateway and discount are required; under kotlinx.serialization's default settings,
 * properties left at their defaults are omitted from the encoded JSON.
 */
@Serializable
data class AddSubscriptionRequest(
    @SerialName("type") val type: SubscriptionType,
    @SerialName("gateway") val gateway: Gateway,
    @SerialName("discount") val discount: String,
    @SerialName("use_mobile") val useMobile: Boolean = true,
    @SerialName("use_desktop") val useDesktop: Boolean = true,
    @SerialName("upgrade_platforms") val upgradePlatforms: List<BusinessSubscriptionPlatform> = emptyList(),
)
