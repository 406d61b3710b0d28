/*
 * Builds the navigation graph for the browse tab. BrowseNavHost remembers one NavHostController
 * and reports it to its caller, passing null when the host leaves composition. It exposes the
 * controller to descendants through LocalBrowseNavController and binds it to web navigation under
 * the BROWSE layer. browseDestinations registers the typed routes: each destination decodes its
 * arguments with toRoute, and enum names carried as strings are parsed with fallbacks. Detail
 * "view" routes override the host's no-animation default with the enterTransitionLeft /
 * exitTransitionRight pair, while most list and report routes keep the default.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.PaidChequeScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ReceivedChequeScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.AccountReviewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.AccountTransactionsScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.BalanceSheetScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.CapitalStatementScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.DebtorCreditorReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.DetailAccountReviewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.GeneralLedgerReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.IncomeStatementScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.InventoryReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.InvoiceSummaryByContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.InvoiceTradeReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.JournalReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.LedgerScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.ProductTradeReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.TrialBalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.UserLogScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.BrowseTabScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferViewScreen

/**
 * Hosts the browse graph and hands its controller out in two ways: through the callback to the
 * parent, and through a composition local to the screens inside.
 */
@Composable
fun BrowseNavHost(
    onNavControllerChanged: (NavHostController?) -> Unit = {}
) {
    // The remembered controller survives recomposition, so the effect keyed on it below runs once
    // per controller instance rather than on every recomposition.
    val browseNavController = rememberNavController()

    DisposableEffect(browseNavController) {
        // If the key ever changes, Compose runs the old effect's onDispose before this block, so
        // the caller sees null and then the new controller, never two live ones at once.
        onNavControllerChanged(browseNavController)
        // Release the controller reference when this host leaves composition
        onDispose { onNavControllerChanged(null) }
    }

    // Screens reached through this host can read the controller from LocalBrowseNavController
    // instead of receiving it as a parameter.
    CompositionLocalProvider(LocalBrowseNavController provides browseNavController) {
        // These host-level None transitions apply to every destination that does not set its own,
        // which covers the list and report screens registered below.
        NavHost(
            navController = browseNavController,
            startDestination = Routes.BrowseTab,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None }
        ) {
            composable<Routes.BrowseTab> { BrowseTabScreen() }
            // No financial year is passed here, so openingBalanceDestinations receives the null
            // default.
            browseDestinations(browseNavController = browseNavController)
        }
        // Called inside the same provider with the controller the NavHost uses, so web navigation
        // for the BROWSE layer is tied to this graph.
        BindWebNavigation(
            browseNavController,
            WebNavLayer.BROWSE
        )
    }
}

/**
 * Registers all browse destinations on any NavGraphBuilder. The controller is passed in explicitly
 * because some screens take it as a parameter, and selectedFinancialYear is only forwarded to the
 * opening balance destinations.
 */
fun NavGraphBuilder.browseDestinations(
    browseNavController: NavHostController,
    selectedFinancialYear: FinancialYearItemResponse? = null
) {
    // The optional financial year goes through unchanged; no other destination in this function
    // uses it.
    openingBalanceDestinations(browseNavController, selectedFinancialYear)
    composable<Routes.Invoice> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.Invoice>()
        // A missing or unrecognised invoice type name opens the list unfiltered: valueOf throws on
        // unknown names and runCatching turns that into null.
        val invoiceType = route.invoiceType?.let { runCatching { InvoiceType.valueOf(it) }.getOrNull() }
        // dueFilter is forwarded as stored in the route, without parsing or a default.
        InvoiceScreen(invoiceType = invoiceType, dueFilter = route.dueFilter)
    }
    // Push slides this screen in with enterTransitionLeft while the screen beneath stays still. On
    // pop, the screen beneath reappears without animation and this one leaves with
    // exitTransitionRight. The same four-value block is repeated on the other detail routes.
    composable<Routes.ProductView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.ProductView>()
        // Product, contact and source views receive browseNavController as an argument, so they
        // navigate on the browse graph rather than on a controller found some other way.
        ProductViewScreen(productId = route.productId, navController = browseNavController)
    }
    composable<Routes.ContactView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.ContactView>()
        ContactViewScreen(contactId = route.contactId, navController = browseNavController)
    }
    composable<Routes.SourceView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.SourceView>()
        // The route's showTransactions flag is passed straight through to the screen.
        SourceViewScreen(
            sourceId = route.sourceId,
            showTransactions = route.showTransactions,
            browseNavController = browseNavController
        )
    }
    composable<Routes.InvoiceView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.InvoiceView>()
        // Unlike the product and contact views, the invoice view gets no controller; only the id
        // and the sale-price-update arguments from the route are passed.
        InvoiceViewScreen(
            invoiceId = route.invoiceId,
            salePriceUpdateProductIds = route.salePriceUpdateProductIds,
            showSalePriceUpdateDialog = route.showSalePriceUpdateDialog
        )
    }
    composable<Routes.CashFlow> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.CashFlow>()
        // Unknown enum names fall back to RECEIVE / CONTACT; a missing type too.
        val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
            .getOrDefault(CashFlowDirection.RECEIVE)
        // Example: type "FOO" makes valueOf throw, getOrNull gives null, and the elvis picks
        // CONTACT; a direction of "FOO" likewise ends as RECEIVE through getOrDefault.
        val type = route.type?.let { runCatching { CashFlowType.valueOf(it) }.getOrNull() }
            ?: CashFlowType.CONTACT
        CashFlowScreen(direction = direction, type = type)
    }
    composable<Routes.CashFlowView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.CashFlowView>()
        // Decoded as for Routes.CashFlow, so the list and the view agree on the fallbacks.
        val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
            .getOrDefault(CashFlowDirection.RECEIVE)
        // This must stay in step with the decoding on Routes.CashFlow, or the view could resolve a
        // different type than the list that opened it.
        val type = route.type?.let { runCatching { CashFlowType.valueOf(it) }.getOrNull() }
            ?: CashFlowType.CONTACT
        // The decoded direction and type are passed along with the id, so the view does not
        // re-parse the route strings.
        CashFlowViewScreen(cashFlowId = route.cashFlowId, direction = direction, type = type)
    }
    // The transfer list takes no route arguments and keeps the host's no-animation transitions.
    composable<Routes.Transfer> { TransferScreen() }
    // SalaryView sets no transition overrides, unlike the other view routes, so it opens and
    // closes with the host's None transitions.
    composable<Routes.SalaryView> { backStackEntry ->
        SalaryViewScreen(salaryId = backStackEntry.toRoute<Routes.SalaryView>().salaryId)
    }
    composable<Routes.TransferView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        TransferViewScreen(transferId = backStackEntry.toRoute<Routes.TransferView>().transferId)
    }
    composable<Routes.DocumentView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        DocumentViewScreen(documentId = backStackEntry.toRoute<Routes.DocumentView>().documentId)
    }
    // Paid and received cheques are separate destinations, each with its own argument-free screen.
    composable<Routes.PaidCheque> { PaidChequeScreen() }
    composable<Routes.ReceivedCheque> { ReceivedChequeScreen() }
    composable<Routes.ChequeView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.ChequeView>()
        // As for the cash flow routes, a direction that does not parse falls back to RECEIVE.
        val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
            .getOrDefault(CashFlowDirection.RECEIVE)
        // Only the direction is decoded here; the cheque id is passed as stored in the route.
        ChequeViewScreen(chequeId = route.chequeId, direction = direction)
    }
    // From here the list and report screens take no route arguments and use the host's default
    // transitions.
    composable<Routes.Document> { DocumentScreen() }
    composable<Routes.Salary> { SalaryScreen() }
    composable<Routes.BalanceSheet> { BalanceSheetScreen() }
    composable<Routes.CapitalStatement> { CapitalStatementScreen() }
    composable<Routes.JournalReport> { JournalReportScreen() }
    composable<Routes.LedgerReport> { LedgerScreen() }
    composable<Routes.GeneralLedgerReport> { GeneralLedgerReportScreen() }
    composable<Routes.TrialBalanceReport> { TrialBalanceScreen() }
    // The summary and detail account reviews are separate destinations, each with an argument-free
    // screen.
    composable<Routes.AccountReviewReport> {
        AccountReviewScreen()
    }
    composable<Routes.DetailAccountReviewReport> {
        DetailAccountReviewScreen()
    }
    // Setting all four transitions to None gives the same result as the host default, but it does
    // not depend on that default.
    composable<Routes.AccountTransactions>(
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.AccountTransactions>()
        // Every route field is passed through unchanged, with no defaults applied here.
        AccountTransactionsScreen(
            accountId = route.accountId,
            accountName = route.accountName,
            startDate = route.startDate,
            endDate = route.endDate,
            projectId = route.projectId,
            projectName = route.projectName,
            detailType = route.detailType,
            detailId = route.detailId,
            detailName = route.detailName
        )
    }
    composable<Routes.InventoryReport> {
        InventoryReportScreen()
    }
    // Sales and purchases share one screen each; the destination alone fixes the report type.
    composable<Routes.SalesByProductReport> {
        ProductTradeReportScreen(ProductTradeReportType.SALES)
    }
    composable<Routes.PurchasesByProductReport> {
        ProductTradeReportScreen(ProductTradeReportType.PURCHASES)
    }
    // As with the product reports above, only the InvoiceTradeReportType constant differs between
    // the sales and purchases destinations.
    composable<Routes.SalesByInvoiceReport> {
        InvoiceTradeReportScreen(InvoiceTradeReportType.SALES)
    }
    composable<Routes.PurchasesByInvoiceReport> {
        InvoiceTradeReportScreen(InvoiceTradeReportType.PURCHASES)
    }
    // Contact summary, debtor/creditor and income statement reports take no route arguments.
    composable<Routes.InvoiceSummaryByContactReport> {
        InvoiceSummaryByContactScreen()
    }
    composable<Routes.DebtorCreditorReport> {
        DebtorCreditorReportScreen()
    }
    composable<Routes.IncomeStatement> {
        IncomeStatementScreen()
    }
    // UserLogScreen takes no route arguments and uses the host's default transitions.
    composable<Routes.UserLogs> {
        UserLogScreen()
    }
}
