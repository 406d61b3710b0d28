/*
 * Immutable snapshot of a business subscription screen's data: the offered subscription items, the
 * active subscription, upgrade prices, a payment gateway, the chosen plan type, and loading,
 * refreshing and error status; being a data class, it gives copy() to derive a changed state.
 */
package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.data.model.BusinessActiveSubscriptionResponse
import com.garvatia.aino.data.model.BusinessSubscriptionItemResponse
import com.garvatia.aino.data.model.BusinessSubscriptionUpgradeResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.SubscriptionType

/**
 * The defaults describe a first state with nothing loaded: isLoading true, isRefreshing false,
 * empty lists, and null for the active subscription, gateway, selection and error.
 */
private data class BusinessSubscriptionUiState(
    val subscriptionItems: List<BusinessSubscriptionItemResponse> = emptyList(),
    val activeSubscription: BusinessActiveSubscriptionResponse? = null,
    val upgradePrices: List<BusinessSubscriptionUpgradeResponse> = emptyList(),
    val effectivePaymentGateway: Gateway? = null,
    val selectedPlanType: SubscriptionType? = null,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: ErrorResponse? = null,
)
