package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.data.model.Gateway

/**
 * Payment-flow state driving the payment bottom sheet.
 */
internal data class PaymentSheetState(
    val visible: Boolean = false,
    val paymentData: BusinessPaymentData? = null,
    val paymentGateway: Gateway? = null,
    val monthCount: Int = 0,
    val price: Long = 0L,
    val discountPrice: Long = 0L,
    val taxPrice: Long = 0L,
    val totalPrice: Long = 0L,
    val selectedPlatforms: List<String> = emptyList(),
    val isDiscountLoading: Boolean = false,
    val isPaymentLoading: Boolean = false,
    val isPaymentEnabled: Boolean = true,
    val pendingMarketToken: String? = null,
)
