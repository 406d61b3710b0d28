/*
 * Exposes the payment calls with no store behind them: initPayment and purchase return without
 * invoking any callback, so callers waiting on one get no response.
 */
package com.garvatia.aino.platform

class MarketPayment {

    fun initPayment(
        connectionSucceed: () -> Unit = {},
        connectionFailed: (Throwable) -> Unit = {},
        disconnected: () -> Unit = {}
    ) {
        // Payment is not supported on this platform
    }

    fun purchase(
        productId: String,
        orderId: Long?,
        onPrepared: () -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onSuccess: (purchaseToken: String) -> Unit = {},
        onCancelled: () -> Unit = {},
        onFailure: (Throwable) -> Unit = {}
    ) {
        // Payment is not supported on this platform
    }

    fun consume(
        token: String,
        consumeSucceed: () -> Unit = {},
        consumeFailed: (Throwable) -> Unit = {}
    ) {
        // Always reports failure with an empty Throwable and never success.
        consumeFailed(Throwable())
    }

}
