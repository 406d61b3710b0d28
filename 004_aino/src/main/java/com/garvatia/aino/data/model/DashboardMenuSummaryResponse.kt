/*
 * Wraps an optional active subscription read from the key active_subscription, null when that key
 * is absent.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DashboardMenuSummaryResponse(
    @SerialName("active_subscription")
    val activeSubscription: BusinessActiveSubscriptionResponse? = null
)
