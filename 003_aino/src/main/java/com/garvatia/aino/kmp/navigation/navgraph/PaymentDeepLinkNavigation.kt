/*
 * Reacts to a payment deep-link event. It cancels any pending web request, opens the subscription
 * screen for the event's business, and shows a success or error snackbar. It then hands the event
 * to PaymentDeepLinkHandler.consume.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavHostController

import com.garvatia.aino.kmp.navigation.PaymentDeepLink
import com.garvatia.aino.kmp.navigation.PaymentDeepLinkHandler
import com.garvatia.aino.kmp.navigation.PaymentDeepLinkResult
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavigationCoordinator
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

internal fun handlePaymentDeepLink(
    event: PaymentDeepLink?,
    mainNavController: NavHostController,
    snackBarHostState: StackedSnakbarHostState,
    paymentSuccessfulMessage: String,
    paymentFailedMessage: String
) {
    // A null event means nothing is pending, so nothing is navigated, shown or consumed.
    event ?: return
    // A payment return counts as user navigation and cancels any pending web request.
    WebNavigationCoordinator.cancelPendingRequestForUserNavigation()

    // launchSingleTop keeps a second copy of the subscription destination from stacking when it is
    // already on top.
    mainNavController.navigate(Routes.Subscription(event.businessId, "payment-return")) {
        launchSingleTop = true
    }

    when (event.result) {
        // Success shows a short snackbar and error a long one.
        PaymentDeepLinkResult.SUCCESS ->
            snackBarHostState.showSuccessSnackbar(
                paymentSuccessfulMessage,
                duration = StackedSnackbarDuration.Short
            )

        PaymentDeepLinkResult.ERROR ->
            snackBarHostState.showErrorSnackbar(
                paymentFailedMessage,
                duration = StackedSnackbarDuration.Long
            )
    }

    // Consumption comes last, after navigation and the snackbar call have been issued.
    PaymentDeepLinkHandler.consume(event)
}
