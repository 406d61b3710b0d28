/*
 * Pairs a business id with the payment outcome read from a deep link.
 */
package com.garvatia.aino.kmp.navigation

data class PaymentDeepLink(
    val businessId: Long,
    val result: PaymentDeepLinkResult
)
