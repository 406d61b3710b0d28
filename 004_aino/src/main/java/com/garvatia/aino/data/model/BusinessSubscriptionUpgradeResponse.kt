/*
 * Decodes a business subscription upgrade quote, mapping snake_case JSON keys onto camelCase
 * properties via kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any of the five keys is absent.
 */
@Serializable
data class BusinessSubscriptionUpgradeResponse(
    @SerialName("platform")
    val platform: BusinessSubscriptionPlatform,
    @SerialName("final_price")
    val finalPrice: Long,
    @SerialName("original_final_price")
    val originalFinalPrice: Long,
    @SerialName("remain_day")
    val remainDay: Int,
    @SerialName("total_day")
    val totalDay: Int,
)
