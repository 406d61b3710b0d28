/*
 * Extension helpers that choose the payment gateway for a subscription purchase and map plans to
 * market product ids.
 */
package com.garvatia.aino.utils

import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SubscriptionType

/**
 * A null gateway becomes MELLAT, and only ANDROID keeps the chosen gateway; every other platform
 * gets MELLAT.
 */
fun Gateway?.forPaymentPlatform(platform: Platform): Gateway {
    val gateway = this ?: Gateway.MELLAT
    return when (platform) {
        Platform.ANDROID -> gateway
        else -> Gateway.MELLAT
    }
}

fun Gateway.resolveSubscriptionPaymentGateway(defaultGateway: Gateway): Gateway =
    if (this == Gateway.MELLAT) Gateway.MELLAT else defaultGateway

fun Gateway.isMobileMarketGateway(): Boolean =
    this == Gateway.BAZAAR || this == Gateway.MYKET

/**
 * FREE has no market product, so it maps to null.
 */
fun SubscriptionType.marketProductId(): String? = when (this) {
    SubscriptionType.ONE_MONTH -> "one_month"
    SubscriptionType.SIX_MONTH -> "six_month"
    SubscriptionType.TWELVE_MONTH -> "one_year"
    SubscriptionType.FREE -> null
}
