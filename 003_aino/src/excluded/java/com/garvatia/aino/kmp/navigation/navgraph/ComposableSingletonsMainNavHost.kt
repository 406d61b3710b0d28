/*
 * Maps each detail-view destination to its screen. Every private entry composable decodes its
 * typed route from the back stack entry with toRoute, reads the main NavHostController from the
 * LocalMainNavController composition local, and passes the route's ids and flags on to the screen.
 * The cash flow and cheque entries also turn the route's direction string into an enum value,
 * falling back to a default when it does not parse. The cash flow entry does the same for its
 * optional type string.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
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

// This file shows part of the MainNavHost route builders: the composable
// destinations for product, contact, source, invoice, cash flow, cheque,
// salary and transfer views, each reading its route arguments from the entry.

@Composable
private fun ProductViewEntry(
    entry: NavBackStackEntry,
) {
    // toRoute rebuilds the route object from the entry's saved arguments, so the type parameter
    // must match the route class this destination was registered with.
    val route: Routes.ProductView = entry.toRoute<Routes.ProductView>()
    val mainNavController: NavHostController = LocalMainNavController.current

    // The same main controller fills both navController and mainNavController, so both parameters
    // act on one back stack.
    ProductViewScreen(
        productId = route.productId,
        navController = mainNavController,
        mainNavController = mainNavController,
    )
}

@Composable
private fun ContactViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.ContactView = entry.toRoute<Routes.ContactView>()
    val mainNavController: NavHostController = LocalMainNavController.current

    ContactViewScreen(
        contactId = route.contactId,
        navController = mainNavController,
        mainNavController = mainNavController,
    )
}

@Composable
private fun SourceViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.SourceView = entry.toRoute<Routes.SourceView>()
    val mainNavController: NavHostController = LocalMainNavController.current

    // showTransactions is copied straight from the route, so whoever navigates here chooses it.
    SourceViewScreen(
        sourceId = route.sourceId,
        navController = mainNavController,
        mainNavController = mainNavController,
        showTransactions = route.showTransactions,
    )
}

@Composable
private fun InvoiceViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.InvoiceView = entry.toRoute<Routes.InvoiceView>()
    val mainNavController: NavHostController = LocalMainNavController.current

    // Only one controller parameter is passed here. The sale-price update ids and dialog flag come
    // from the route that opened this view.
    InvoiceViewScreen(
        invoiceId = route.invoiceId,
        salePriceUpdateProductIds = route.salePriceUpdateProductIds,
        showSalePriceUpdateDialog = route.showSalePriceUpdateDialog,
        navController = mainNavController,
    )
}

@Composable
private fun CashFlowViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.CashFlowView = entry.toRoute<Routes.CashFlowView>()
    // Enum valueOf throws for any name that is not an exact constant name, including one differing
    // only in case. runCatching turns that failure into RECEIVE rather than a crash.
    val direction: CashFlowDirection = runCatching {
        CashFlowDirection.valueOf(route.direction)
    }.getOrDefault(CashFlowDirection.RECEIVE)
    // type is optional in the route. A null value and an unparseable name both end in CONTACT,
    // because the inner getOrNull yields null and the elvis supplies the default.
    val type: CashFlowType = route.type
        ?.let { runCatching { CashFlowType.valueOf(it) }.getOrNull() }
        ?: CashFlowType.CONTACT
    val mainNavController: NavHostController = LocalMainNavController.current

    CashFlowViewScreen(
        cashFlowId = route.cashFlowId,
        direction = direction,
        type = type,
        navController = mainNavController,
    )
}

@Composable
private fun ChequeViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.ChequeView = entry.toRoute<Routes.ChequeView>()
    // Same direction fallback as the cash flow entry. The cheque route carries no type.
    val direction: CashFlowDirection = runCatching {
        CashFlowDirection.valueOf(route.direction)
    }.getOrDefault(CashFlowDirection.RECEIVE)
    val mainNavController: NavHostController = LocalMainNavController.current

    ChequeViewScreen(
        chequeId = route.chequeId,
        direction = direction,
        navController = mainNavController,
        mainNavController = mainNavController,
    )
}

@Composable
private fun SalaryViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.SalaryView = entry.toRoute<Routes.SalaryView>()
    val mainNavController: NavHostController = LocalMainNavController.current

    // Only the main controller is passed; this screen takes no separate mainNavController.
    SalaryViewScreen(
        salaryId = route.salaryId,
        navController = mainNavController,
    )
}

@Composable
private fun TransferViewEntry(
    entry: NavBackStackEntry,
) {
    val route: Routes.TransferView = entry.toRoute<Routes.TransferView>()
    val mainNavController: NavHostController = LocalMainNavController.current

    // As with salary, a single controller parameter receives the main controller.
    TransferViewScreen(
        transferId = route.transferId,
        navController = mainNavController,
    )
}
