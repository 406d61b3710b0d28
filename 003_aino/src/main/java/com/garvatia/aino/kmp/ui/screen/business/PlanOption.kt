/*
 * Describes one subscription plan tile: type, durations, colors, mobile and desktop prices each
 * paired with a main price, and an optional discount percent.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.ui.graphics.Color

import com.garvatia.aino.data.model.SubscriptionType

/**
 * Description of a subscription plan tile with its per-platform prices.
 */
internal data class PlanOption(
    val type: SubscriptionType,
    val day: Int,
    val months: Int,
    val recommended: Boolean,
    val backgroundColor: Color,
    val foregroundColor: Color,
    val mobilePrice: Long,
    val mobileMainPrice: Long,
    val desktopPrice: Long,
    val desktopMainPrice: Long,
    val discountPercent: Int?,
) {
    /**
     * Fixed rank from the type, FREE 0 up to TWELVE_MONTH 3, so ascending order lists shorter
     * plans first.
     */
    val displayOrder: Int
        get() = when (type) {
            SubscriptionType.FREE -> 0
            SubscriptionType.ONE_MONTH -> 1
            SubscriptionType.SIX_MONTH -> 2
            SubscriptionType.TWELVE_MONTH -> 3
        }
}
