package com.garvatia.aino.kmp.ui.screen.business

/**
 * Payment summary: original → discounted → tax → final charge.
 */
internal data class PaymentSummary(
    val monthCount: Int,
    val originalPrice: Long,
    val discountPrice: Long,
    val finalPrice: Long,
    val taxPrice: Long = 0,
)
