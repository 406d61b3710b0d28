/*
 * Forwards each payment deep-link event from PaymentDeepLinkHandler to handlePaymentDeepLink,
 * along with the main nav controller, the snackbar host and both result messages.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavHostController

import com.garvatia.aino.kmp.navigation.PaymentDeepLinkHandler
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

import kotlinx.coroutines.flow.collectLatest

private suspend fun collectPaymentDeepLinks(
    mainNavController: NavHostController,
    snackBarHostState: StackedSnakbarHostState,
    paymentSuccessfulMessage: String,
    paymentFailedMessage: String
) {
    // collectLatest cancels the handling of an older event that is still running when a newer
    // event arrives.
    PaymentDeepLinkHandler.events.collectLatest { event ->
        handlePaymentDeepLink(
            mainNavController = mainNavController,
            snackBarHostState = snackBarHostState,
            paymentSuccessfulMessage = paymentSuccessfulMessage,
            paymentFailedMessage = paymentFailedMessage,
            event = event
        )
    }
}
