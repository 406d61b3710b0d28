/*
 * Describes a business's active subscription as decoded from JSON, with snake_case keys mapped
 * onto Kotlin properties.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type is required; absent keys fall back to null, false or zero when decoded.
 */
@Serializable
data class BusinessActiveSubscriptionResponse(
    val type: SubscriptionType,

    @SerialName("expire_date")
    val expireDate: LocalDateTime? = null,

    @SerialName("is_gift")
    val isGift: Boolean = false,

    @SerialName("use_mobile")
    val useMobile: Boolean = false,

    @SerialName("use_desktop")
    val useDesktop: Boolean = false,

    val day: Int = 0,

    @SerialName("remain_day")
    val remainDay: Int = 0,
)
