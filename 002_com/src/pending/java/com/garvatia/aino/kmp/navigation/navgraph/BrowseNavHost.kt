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
import com.garvatia.aino.data.model.FinancialYearItemResponse
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen

@Composable
fun BrowseNavHost(
    onNavControllerChanged: (NavHostController?) -> Unit = {}
) {
    val browseNavController = rememberNavController()

    // Keyed on the controller, so the caller gets the new controller if it is ever recreated. The
    // old one is first released through onDispose.
    DisposableEffect(browseNavController) {
        onNavControllerChanged(browseNavController)
        // Release the controller reference when this host leaves composition
        onDispose { onNavControllerChanged(null) }
    }

    // Screens in this host read the controller from LocalBrowseNavController. BindWebNavigation
    // sits inside the provider too, so it sees the same controller.
    CompositionLocalProvider(LocalBrowseNavController provides browseNavController) {
        NavHost(
            navController = browseNavController,
            startDestination = Routes.BrowseTab,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None }
        ) {
            // The start destination must be registered in this graph, or NavHost fails when it
            // builds it.
            composable<Routes.BrowseTab> { BrowseTabScreen() }
            // No financial year is passed here, so openingBalanceDestinations receives null.
            browseDestinations(browseNavController = browseNavController)
        }
        // Ties this host's back stack to the web navigation under the BROWSE layer.
        BindWebNavigation(
            browseNavController,
            WebNavLayer.BROWSE
        )
    }
}

/**
 * Written as a NavGraphBuilder extension so these destinations can be added to any graph.
 * selectedFinancialYear is only forwarded to openingBalanceDestinations.
 */
fun NavGraphBuilder.browseDestinations(
    browseNavController: NavHostController,
    selectedFinancialYear: FinancialYearItemResponse? = null
) {
    openingBalanceDestinations(browseNavController, selectedFinancialYear)
    // Destinations given without transitions use the defaults of the host they are added to. In
    // BrowseNavHost those defaults are None.
    composable<Routes.Invoice> { InvoiceScreen() }
    // Detail screens use enterTransitionLeft on push and exitTransitionRight on pop. The screen
    // underneath does not animate either way.
    composable<Routes.ProductView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.ProductView>()
        // Arguments are decoded from the back stack entry. The browse controller is passed so that
        // further navigation from this screen stays in this host.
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
        // The route's sourceId is passed to the screen as bankId.
        SourceViewScreen(
            bankId = route.sourceId,
            navController = browseNavController,
            showTransactions = route.showTransactions
        )
    }
    composable<Routes.InvoiceView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { InvoiceViewScreen() }
    composable<Routes.CashFlow> { CashFlowScreen() }
    composable<Routes.CashFlowView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { CashFlowViewScreen() }
    composable<Routes.Transfer> { TransferScreen() }
    composable<Routes.SalaryView> { SalaryViewScreen() }
    composable<Routes.TransferView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { TransferViewScreen() }
    composable<Routes.DocumentView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { DocumentViewScreen() }
    composable<Routes.PaidCheque> { PaidChequeScreen() }
    composable<Routes.ReceivedCheque> { ReceivedChequeScreen() }
    composable<Routes.ChequeView>(
        enterTransition = { enterTransitionLeft },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransitionRight }
    ) { ChequeViewScreen() }
    composable<Routes.Document> { DocumentScreen() }
    composable<Routes.Salary> { SalaryScreen() }
    composable<Routes.BalanceSheet> { BalanceSheetScreen() }
    composable<Routes.CapitalStatement> { CapitalStatementScreen() }
    composable<Routes.JournalReport> { JournalReportScreen() }
    composable<Routes.LedgerReport> { LedgerReportScreen() }
    composable<Routes.GeneralLedgerReport> { GeneralLedgerReportScreen() }
    composable<Routes.TrialBalanceReport> { TrialBalanceReportScreen() }
    composable<Routes.AccountReviewReport> {
        AccountReviewReportScreen()
    }
    composable<Routes.DetailAccountReviewReport> {
        DetailAccountReviewReportScreen()
    }
    // All four transitions are set to None, including the pop ones, so this screen never animates
    // whichever host adds it.
    composable<Routes.AccountTransactions>(
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { ExitTransition.None }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.AccountTransactions>()
        // Name and declarative id travel in the route along with accountId, so the screen gets
        // them from its arguments.
        AccountTransactionsScreen(
            accountId = route.accountId,
            accountName = route.accountName,
            declarativeAccountId = route.declarativeAccountId
        )
    }
    composable<Routes.InventoryReport> {
        InventoryReportScreen()
    }
    composable<Routes.SalesByProductReport> {
        SalesByProductReportScreen()
    }
    composable<Routes.PurchasesByProductReport> {
        PurchasesByProductReportScreen()
    }
    composable<Routes.SalesByInvoiceReport> {
        SalesByInvoiceReportScreen()
    }
    composable<Routes.PurchasesByInvoiceReport> {
        PurchasesByInvoiceReportScreen()
    }
    composable<Routes.InvoiceSummaryByContactReport> {
        InvoiceSummaryByContactReportScreen()
    }
    composable<Routes.DebtorCreditorReport> {
        DebtorCreditorReportScreen()
    }
    composable<Routes.IncomeStatement> {
        IncomeStatementScreen()
    }
    composable<Routes.UserLogs> {
        UserLogsScreen()
    }
}
