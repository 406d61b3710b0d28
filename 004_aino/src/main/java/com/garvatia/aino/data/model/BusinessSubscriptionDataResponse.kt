/*
 * Holds the decoded business subscription payload: offered plans, the current subscription,
 * upgrade prices and the user's payment gateway.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing lists decode as empty and a missing active subscription as null, but payment_gateway has
 * no default, so input without it fails to decode.
 */
@Serializable
data class BusinessSubscriptionDataResponse(
    @SerialName("subscription_list") val subscriptionList: List<BusinessSubscriptionItemResponse> = emptyList(),
    @SerialName("active_subscription") val activeSubscription: BusinessActiveSubscriptionResponse? = null,
    @SerialName("upgrade_prices") val upgradePrices: List<BusinessSubscriptionUpgradeResponse> = emptyList(),
    @SerialName("payment_gateway") val userPaymentGateway: Gateway
)
