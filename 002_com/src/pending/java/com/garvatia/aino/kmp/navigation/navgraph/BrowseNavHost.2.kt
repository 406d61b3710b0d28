package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.AccountReviewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.BalanceSheetScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.CapitalStatementScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.DailyOfficeScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.DebtorCreditorReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.DetailAccountReviewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.GeneralLedgerScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.IncomeStatementScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.InventoryReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.InvoiceSummaryByContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.InvoiceTradeReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.LedgerScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.ProductTradeReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.AccountTransactionsScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.TrialBalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.UserLogScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.BrowseTabScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferViewScreen

/**
 * Destinations that take no route arguments leave backStackEntry unused, but every destination
 * keeps the same signature.
 */
@Composable
internal fun AnimatedContentScope.browseTabDestination(backStackEntry: NavBackStackEntry) {
    BrowseTabScreen()
}

@Composable
internal fun AnimatedContentScope.invoiceDestination(backStackEntry: NavBackStackEntry) {
    // toRoute decodes the entry's arguments as Routes.Invoice, so this type must match the route
    // this destination was registered with.
    val route = backStackEntry.toRoute<Routes.Invoice>()
    // An missing or unrecognised invoice type name becomes null, because valueOf throws on unknown
    // names and runCatching turns that into null, so a stale or mistyped route argument opens the
    // screen unfiltered instead of crashing.
    val invoiceType = route.invoiceType?.let { runCatching { InvoiceType.valueOf(it) }.getOrNull() }
    InvoiceScreen(invoiceType = invoiceType, dueFilter = route.dueFilter)
}

@Composable
internal fun AnimatedContentScope.invoiceViewDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.InvoiceView>()
    InvoiceViewScreen(
        invoiceId = route.invoiceId,
        salePriceUpdateProductIds = route.salePriceUpdateProductIds,
        showSalePriceUpdateDialog = route.showSalePriceUpdateDialog
    )
}

@Composable
internal fun AnimatedContentScope.cashFlowDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.CashFlow>()
    // Any direction string that is not an exact CashFlowDirection name, including an empty one,
    // falls back to RECEIVE.
    val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
        .getOrDefault(CashFlowDirection.RECEIVE)
    // A type that is null or not a valid CashFlowType name is treated the same and ends up as
    // CONTACT below.
    val typeFromRoute = route.type?.let { runCatching { CashFlowType.valueOf(it) }.getOrNull() }
    CashFlowScreen(
        direction = direction,
        cashFlowType = typeFromRoute ?: CashFlowType.CONTACT
    )
}

@Composable
internal fun AnimatedContentScope.cashFlowViewDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.CashFlowView>()
    // This parsing and its RECEIVE and CONTACT defaults mirror cashFlowDestination, so a route
    // that opens the list and one that opens a single item resolve to the same direction and type.
    val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
        .getOrDefault(CashFlowDirection.RECEIVE)
    val typeFromRoute = route.type?.let { runCatching { CashFlowType.valueOf(it) }.getOrNull() }
    CashFlowViewScreen(
        id = route.cashFlowId,
        direction = direction,
        cashFlowType = typeFromRoute ?: CashFlowType.CONTACT
    )
}

@Composable
internal fun AnimatedContentScope.transferDestination(backStackEntry: NavBackStackEntry) {
    TransferScreen()
}

@Composable
internal fun AnimatedContentScope.transferViewDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.TransferView>()
    TransferViewScreen(route.transferId)
}

@Composable
internal fun AnimatedContentScope.chequeDestination(backStackEntry: NavBackStackEntry) {
    // The direction is fixed by the destination, not read from the route, so this one always lists
    // payment cheques and chequeReceiveDestination always lists received ones.
    ChequeScreen(direction = CashFlowDirection.PAYMENT)
}

@Composable
internal fun AnimatedContentScope.chequeReceiveDestination(backStackEntry: NavBackStackEntry) {
    ChequeScreen(direction = CashFlowDirection.RECEIVE)
}

@Composable
internal fun AnimatedContentScope.chequeViewDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.ChequeView>()
    // As in the cash flow destinations, a direction that does not parse falls back to RECEIVE, so
    // a cheque view opened with a bad argument is shown as received.
    val direction = runCatching { CashFlowDirection.valueOf(route.direction) }
        .getOrDefault(CashFlowDirection.RECEIVE)
    ChequeViewScreen(chequeId = route.chequeId, direction = direction)
}

@Composable
internal fun AnimatedContentScope.documentDestination(backStackEntry: NavBackStackEntry) {
    DocumentScreen()
}

@Composable
internal fun AnimatedContentScope.documentViewDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.DocumentView>()
    DocumentViewScreen(route.documentId)
}

@Composable
internal fun AnimatedContentScope.salaryDestination(backStackEntry: NavBackStackEntry) {
    SalaryScreen()
}

@Composable
internal fun AnimatedContentScope.salaryViewDestination(backStackEntry: NavBackStackEntry) {
    val route = backStackEntry.toRoute<Routes.SalaryView>()
    SalaryViewScreen(route.salaryId)
}

@Composable
internal fun AnimatedContentScope.balanceSheetDestination(backStackEntry: NavBackStackEntry) {
    BalanceSheetScreen()
}

@Composable
internal fun AnimatedContentScope.capitalStatementDestination(backStackEntry: NavBackStackEntry) {
    CapitalStatementScreen()
}

@Composable
internal fun AnimatedContentScope.dailyOfficeDestination(backStackEntry: NavBackStackEntry) {
    DailyOfficeScreen()
}

@Composable
internal fun AnimatedContentScope.ledgerDestination(backStackEntry: NavBackStackEntry) {
    LedgerScreen()
}

@Composable
internal fun AnimatedContentScope.generalLedgerDestination(backStackEntry: NavBackStackEntry) {
    GeneralLedgerScreen()
}

@Composable
internal fun AnimatedContentScope.trialBalanceDestination(backStackEntry: NavBackStackEntry) {
    TrialBalanceScreen()
}

@Composable
internal fun AnimatedContentScope.accountReviewDestination(backStackEntry: NavBackStackEntry) {
    AccountReviewScreen()
}

@Composable
internal fun AnimatedContentScope.detailAccountReviewDestination(backStackEntry: NavBackStackEntry) {
    DetailAccountReviewScreen()
}

@Composable
internal fun AnimatedContentScope.accountTransactionsDestination(backStackEntry: NavBackStackEntry) {
    // Every route field is passed through unchanged, with no defaults applied here, so whatever
    // nulls or date strings the route carries reach the screen as they are.
    val route = backStackEntry.toRoute<Routes.AccountTransactions>()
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

@Composable
internal fun AnimatedContentScope.inventoryReportDestination(backStackEntry: NavBackStackEntry) {
    InventoryReportScreen()
}

/**
 * The sales and purchases report destinations share one screen, and only the fixed report type
 * passed in tells them apart.
 */
@Composable
internal fun AnimatedContentScope.productSalesReportDestination(backStackEntry: NavBackStackEntry) {
    ProductTradeReportScreen(ProductTradeReportType.SALES)
}

@Composable
internal fun AnimatedContentScope.productPurchasesReportDestination(backStackEntry: NavBackStackEntry) {
    ProductTradeReportScreen(ProductTradeReportType.PURCHASES)
}

/**
 * As with the product reports, SALES or PURCHASES is fixed per destination rather than read from
 * the route.
 */
@Composable
internal fun AnimatedContentScope.invoiceSalesReportDestination(backStackEntry: NavBackStackEntry) {
    InvoiceTradeReportScreen(InvoiceTradeReportType.SALES)
}

@Composable
internal fun AnimatedContentScope.invoicePurchasesReportDestination(backStackEntry: NavBackStackEntry) {
    InvoiceTradeReportScreen(InvoiceTradeReportType.PURCHASES)
}

@Composable
internal fun AnimatedContentScope.invoiceSummaryByContactDestination(backStackEntry: NavBackStackEntry) {
    InvoiceSummaryByContactScreen()
}

@Composable
internal fun AnimatedContentScope.debtorCreditorReportDestination(backStackEntry: NavBackStackEntry) {
    DebtorCreditorReportScreen()
}

@Composable
internal fun AnimatedContentScope.incomeStatementDestination(backStackEntry: NavBackStackEntry) {
    IncomeStatementScreen()
}

@Composable
internal fun AnimatedContentScope.userLogDestination(backStackEntry: NavBackStackEntry) {
    UserLogScreen()
}
