/*
 * Maps navigation back stack entries to detail-view screens. Each private composable extension
 * decodes its typed route from the entry with toRoute, reads the main nav controller from the
 * LocalMainNavController composition local, and passes the route's fields plus that controller to
 * one screen. The functions share no state and do not use the AnimatedContentScope receiver
 * itself. Route fields that hold enum names as strings are parsed leniently, with fixed fallbacks.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferViewScreen

@Composable
private fun AnimatedContentScope.productViewRoute(it: NavBackStackEntry) {
    // toRoute rebuilds Routes.ProductView from the entry's arguments, so the entry must belong to
    // a destination registered for that route type.
    val route = it.toRoute<Routes.ProductView>()
    val mainNavController = LocalMainNavController.current
    // The same controller is passed as both navController and mainNavController, so every
    // navigation from this screen goes through the main controller.
    ProductViewScreen(
        productId = route.productId,
        navController = mainNavController,
        mainNavController = mainNavController,
    )
}

@Composable
private fun AnimatedContentScope.contactViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.ContactView>()
    val mainNavController = LocalMainNavController.current
    ContactViewScreen(
        contactId = route.contactId,
        navController = mainNavController,
        mainNavController = mainNavController,
    )
}

@Composable
private fun AnimatedContentScope.sourceViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.SourceView>()
    val mainNavController = LocalMainNavController.current
    // The route's showTransactions flag is passed through as scrollToTransactions.
    SourceViewScreen(
        sourceId = route.sourceId,
        navController = mainNavController,
        mainNavController = mainNavController,
        scrollToTransactions = route.showTransactions,
    )
}

@Composable
private fun AnimatedContentScope.invoiceViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.InvoiceView>()
    val mainNavController = LocalMainNavController.current
    // The sale-price update ids and the dialog flag pass through unchanged, and this screen
    // receives only navController.
    InvoiceViewScreen(
        invoiceId = route.invoiceId,
        salePriceUpdateProductIds = route.salePriceUpdateProductIds,
        showSalePriceUpdateDialog = route.showSalePriceUpdateDialog,
        navController = mainNavController,
    )
}

@Composable
private fun AnimatedContentScope.cashFlowViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.CashFlowView>()
    // valueOf throws on a name that matches no constant and is case-sensitive, so any unmatched
    // name, such as a lower-case "receive", falls back to RECEIVE.
    val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
        .getOrDefault(CashFlowDirection.RECEIVE)
    // A null type and an unmatched type name both give CONTACT, because getOrNull turns the failed
    // parse into null for the elvis operator.
    val cashFlowType = route.type
        ?.let { typeName -> runCatching { CashFlowType.valueOf(typeName) }.getOrNull() }
        ?: CashFlowType.CONTACT
    val mainNavController = LocalMainNavController.current
    CashFlowViewScreen(
        cashFlowId = route.cashFlowId,
        direction = direction,
        cashFlowType = cashFlowType,
        navController = mainNavController,
    )
}

@Composable
private fun AnimatedContentScope.chequeViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.ChequeView>()
    // Uses the same lenient direction parsing and RECEIVE fallback as the cash flow view.
    val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
        .getOrDefault(CashFlowDirection.RECEIVE)
    val mainNavController = LocalMainNavController.current
    ChequeViewScreen(
        chequeId = route.chequeId,
        direction = direction,
        navController = mainNavController,
        mainNavController = mainNavController,
    )
}

@Composable
private fun AnimatedContentScope.salaryViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.SalaryView>()
    val mainNavController = LocalMainNavController.current
    // Unlike the product, contact, source and cheque views, the salary and transfer screens
    // receive the controller only as navController.
    SalaryViewScreen(
        salaryId = route.salaryId,
        navController = mainNavController,
    )
}

@Composable
private fun AnimatedContentScope.transferViewRoute(it: NavBackStackEntry) {
    val route = it.toRoute<Routes.TransferView>()
    val mainNavController = LocalMainNavController.current
    TransferViewScreen(
        transferId = route.transferId,
        navController = mainNavController,
    )
}
