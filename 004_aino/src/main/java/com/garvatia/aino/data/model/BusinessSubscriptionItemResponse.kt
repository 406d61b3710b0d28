/*
 * Holds one deserialized subscription offer: its type, day count, and current and main prices for
 * mobile and desktop.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName fixes the JSON key, so renaming a Kotlin property leaves the wire format
 * unchanged.
 */
@Serializable
data class BusinessSubscriptionItemResponse(

    @SerialName("type")
    val type: SubscriptionType,

    @SerialName("day")
    val day: Int,

    @SerialName("mobile_price")
    val mobilePrice: Long,

    @SerialName("mobile_main_price")
    val mobileMainPrice: Long,

    @SerialName("desktop_price")
    val desktopPrice: Long,

    @SerialName("desktop_main_price")
    val desktopMainPrice: Long
)
