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
import com.garvatia.aino.kmp.ui.screen.dashboard.report.AccountTransactionsScreen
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
import com.garvatia.aino.kmp.ui.screen.dashboard.report.TrialBalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.UserLogScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.BrowseTabScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferViewScreen

/**
 * Holds the content lambdas for the browse destinations. Each one has the content type of a
 * Compose Navigation destination and decodes its typed route from the back stack entry with
 * toRoute.
 */
object BrowseNavHostKt {
    /**
     * No route arguments are read, so the entry parameter goes unused.
     */
    internal val browseTabLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = { BrowseTabScreen() }

    /**
     * valueOf matches names exactly and case-sensitively and throws on an unknown name.
     * runCatching turns that into null, so a missing or unrecognised invoiceType reaches
     * InvoiceScreen as null instead of crashing navigation.
     */
    internal val invoiceLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.Invoice>()
        InvoiceScreen(
            invoiceType = args.invoiceType?.let { t -> runCatching { InvoiceType.valueOf(t) }.getOrNull() },
            dueFilter = args.dueFilter
        )
    }
    /**
     * The product id list and dialog flag are passed through as received. This lambda does not
     * check that they agree with each other.
     */
    internal val invoiceViewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.InvoiceView>()
        InvoiceViewScreen(
            invoiceId = args.invoiceId,
            salePriceUpdateProductIds = args.salePriceUpdateProductIds,
            showSalePriceUpdateDialog = args.showSalePriceUpdateDialog
        )
    }

    /**
     * The direction route field is never null here, so valueOf is always tried. A missing type
     * takes the same CONTACT fallback as an unknown one.
     */
    internal val cashFlowLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.CashFlow>()
        // Unknown enum names fall back to RECEIVE / CONTACT
        val direction = runCatching { CashFlowDirection.valueOf(args.direction) }
            .getOrDefault(CashFlowDirection.RECEIVE)
        val type = args.type?.let { t -> runCatching { CashFlowType.valueOf(t) }.getOrNull() }
            ?: CashFlowType.CONTACT
        CashFlowScreen(
            direction = direction,
            type = type
        )
    }
    /**
     * Decodes direction and type the same way as cashFlowLambda, so the list and view screens
     * agree on fallbacks. Change both together.
     */
    internal val cashFlowViewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.CashFlowView>()
        val direction = runCatching { CashFlowDirection.valueOf(args.direction) }
            .getOrDefault(CashFlowDirection.RECEIVE)
        val type = args.type?.let { t -> runCatching { CashFlowType.valueOf(t) }.getOrNull() }
            ?: CashFlowType.CONTACT
        CashFlowViewScreen(
            cashFlowId = args.cashFlowId,
            direction = direction,
            type = type
        )
    }
    /**
     * TransferScreen takes no arguments. Only the view route carries an id.
     */
    internal val transferLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        TransferScreen()
    }
    internal val salaryViewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.SalaryView>()
        SalaryViewScreen(salaryId = args.salaryId)
    }
    internal val transferViewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.TransferView>()
        TransferViewScreen(transferId = args.transferId)
    }
    internal val documentViewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.DocumentView>()
        DocumentViewScreen(documentId = args.documentId)
    }
    /**
     * The cheque list has no direction argument. Payment and receive are two separate
     * destinations, each fixing its direction here.
     */
    internal val chequePaymentLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        ChequeScreen(direction = CashFlowDirection.PAYMENT)
    }
    internal val chequeReceiveLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        ChequeScreen(direction = CashFlowDirection.RECEIVE)
    }
    /**
     * Uses the same RECEIVE fallback as the cash flow routes when the direction string does not
     * name a CashFlowDirection constant.
     */
    internal val chequeViewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        val args = it.toRoute<Routes.ChequeView>()
        val direction = runCatching { CashFlowDirection.valueOf(args.direction) }
            .getOrDefault(CashFlowDirection.RECEIVE)
        ChequeViewScreen(
            chequeId = args.chequeId,
            direction = direction
        )
    }
    internal val documentLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        DocumentScreen()
    }
    internal val salaryLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        SalaryScreen()
    }
    /**
     * These report destinations take no arguments, so the lambdas ignore the back stack entry.
     */
    internal val balanceSheetLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { BalanceSheetScreen() }
    internal val capitalStatementLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { CapitalStatementScreen() }
    internal val dailyOfficeLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { DailyOfficeScreen() }
    internal val ledgerLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { LedgerScreen() }
    internal val generalLedgerLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { GeneralLedgerScreen() }
    internal val trialBalanceLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { TrialBalanceScreen() }
    internal val accountReviewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { AccountReviewScreen() }
    internal val detailAccountReviewLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { DetailAccountReviewScreen() }
    /**
     * All nine route fields are passed through unchanged with no defaulting here. Nulls or empty
     * values reach AccountTransactionsScreen exactly as the route holds them.
     */
    internal val accountTransactionsLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { navBackStackEntry ->
            val args = navBackStackEntry.toRoute<Routes.AccountTransactions>()
            AccountTransactionsScreen(
                accountId = args.accountId,
                accountName = args.accountName,
                startDate = args.startDate,
                endDate = args.endDate,
                projectId = args.projectId,
                projectName = args.projectName,
                detailType = args.detailType,
                detailId = args.detailId,
                detailName = args.detailName
            )
        }
    internal val inventoryReportLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { InventoryReportScreen() }
    /**
     * Sales and purchases share one screen. The destination alone decides the report type, because
     * this lambda reads no route arguments.
     */
    internal val productTradeSalesLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            ProductTradeReportScreen(ProductTradeReportType.SALES)
        }
    internal val productTradePurchasesLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            ProductTradeReportScreen(ProductTradeReportType.PURCHASES)
        }
    /**
     * Same pattern as the product trade report: the report type is fixed per destination, and the
     * back stack entry is ignored.
     */
    internal val invoiceTradeSalesLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            InvoiceTradeReportScreen(InvoiceTradeReportType.SALES)
        }
    internal val invoiceTradePurchasesLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        {
            InvoiceTradeReportScreen(InvoiceTradeReportType.PURCHASES)
        }
    internal val invoiceSummaryByContactLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { InvoiceSummaryByContactScreen() }
    internal val debtorCreditorReportLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { DebtorCreditorReportScreen() }
    internal val incomeStatementLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { IncomeStatementScreen() }
    internal val userLogLambda: @Composable (AnimatedContentScope.(NavBackStackEntry) -> Unit) =
        { UserLogScreen() }
}
