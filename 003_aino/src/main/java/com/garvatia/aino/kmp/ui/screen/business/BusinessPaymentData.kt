/*
 * Groups, as one immutable value, the subscription type, the mobile and desktop choices, the
 * platforms to upgrade, the payment summary and whether upgrade mode applies.
 */
package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.data.model.BusinessSubscriptionPlatform
import com.garvatia.aino.data.model.SubscriptionType

internal data class BusinessPaymentData(
    val type: SubscriptionType,
    val useMobile: Boolean,
    val useDesktop: Boolean,
    val upgradePlatforms: List<BusinessSubscriptionPlatform>,
    val summary: PaymentSummary,
    val isUpgradeMode: Boolean,
)
