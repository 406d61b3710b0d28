package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.MarketPaymentRequest
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.viewmodel.BusinessSubscriptionViewModel
import com.garvatia.aino.platform.MarketPayment

/**
 * Starts a market purchase and maps each callback onto the payment sheet's loading flag and error
 * snackbars. Messages come in already resolved, so no strings are looked up here.
 */
internal fun purchaseMarketProduct(
    marketPayment: MarketPayment,
    productId: String,
    orderId: Long?,
    paymentSheetStateDelegate: MutableState<PaymentSheetState>,
    mySnackBar: StackedSnakbarHostState,
    errorOpeningPaymentPageString: String,
    viewModel: BusinessSubscriptionViewModel,
    paymentGateway: Gateway,
    paymentCancelledString: String,
    paymentFailedString: String,
) {
    // Only onSuccess leaves isPaymentLoading true, keeping the token while verifyMarketPayment runs, and
    // nothing here clears it afterwards. Error, cancel and failure all clear it and differ only in
    // message. Each update copies the current value so other sheet fields survive.
    marketPayment.purchase(
        productId = productId,
        orderId = orderId,
        onPrepared = {
            // The sheet stays busy while the market's payment page is open
            paymentSheetStateDelegate.value =
                paymentSheetStateDelegate.value.copy(isPaymentLoading = true)
        },
        onError = {
            paymentSheetStateDelegate.value =
                paymentSheetStateDelegate.value.copy(isPaymentLoading = false)
            mySnackBar.showErrorSnackbar(
                title = errorOpeningPaymentPageString,
                duration = StackedSnackbarDuration.Long
            )
        },
        onSuccess = { token ->
            // Stay busy and keep the token while the purchase is verified
            paymentSheetStateDelegate.value =
                paymentSheetStateDelegate.value.copy(
                    isPaymentLoading = true,
                    pendingMarketToken = token
                )
            viewModel.verifyMarketPayment(
                gateway = paymentGateway,
                marketPaymentRequest = MarketPaymentRequest(
                    productId = productId,
                    token = token
                )
            )
        },
        onCancelled = {
            paymentSheetStateDelegate.value =
                paymentSheetStateDelegate.value.copy(isPaymentLoading = false)
            mySnackBar.showErrorSnackbar(
                title = paymentCancelledString,
                duration = StackedSnackbarDuration.Long
            )
        },
        onFailure = {
            paymentSheetStateDelegate.value =
                paymentSheetStateDelegate.value.copy(isPaymentLoading = false)
            mySnackBar.showErrorSnackbar(
                title = paymentFailedString,
                duration = StackedSnackbarDuration.Long
            )
        }
    )
}
