/*
 * Links a Compose navigation host to a shared web navigation coordinator so that a pending web
 * request is carried out on each navigation layer. BindWebNavigation reads the coordinator's
 * current request and active business id, and reports every back stack change back to it through
 * onRouteChanged. It then replays the request whenever the request id, current route, gate key or
 * business id changes. The helper predicates decide whether a request fits the active business and
 * which routes count as authentication or standalone screens. toAinoRouteOrNull turns back stack
 * entries into Routes values for both paths.
 */
package com.garvatia.aino.kmp.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import androidx.navigation.compose.currentBackStackEntryAsState
import kotlinx.coroutines.flow.collectLatest

/**
 * Because && binds tighter than ||, this is true when the plan needs no business context, or when
 * the request's businessId is non-null and equal to the active one. For example, with the context
 * required, businessId 5 and active 5 gives true, while businessId 5 and active null gives false.
 * A null businessId fails even when the active id is also null.
 */
fun WebNavigationRequest.matchesActiveBusinessContext(activeBusinessId: Long?): Boolean {
    return !plan.requiresBusinessContext || businessId != null && businessId == activeBusinessId
}

/**
 * A null route counts as an authentication destination, so a not-yet-resolved back stack is
 * treated the same as the sign-in flow.
 */
fun Routes?.isWebAuthenticationDestination(): Boolean =
    this == null ||
        this == Routes.Splash ||
        this == Routes.Phone ||
        this is Routes.SignIn ||
        this == Routes.SignUp ||
        this is Routes.VerifyCode ||
        this is Routes.ResetPassword

/**
 * Reports whether the current screen is only a stop on the way to the request's target. For
 * example, a plan whose main is Dashboard with no business requirement gives false on Dashboard
 * and true on any other non-exempt route.
 */
fun WebNavigationRequest.shouldHideIntermediateDestination(
    currentRoute: Routes?
): Boolean {
    // Requests that need no sign-in, and a missing route, never hide anything.
    if (!plan.requiresAuthentication || currentRoute == null) return false
    if (currentRoute.isWebAuthenticationDestination()) return false
    // Routes that pass isBusinessSelectionStandaloneDestination are never hidden, even while a
    // request is pending.
    if (currentRoute.isBusinessSelectionStandaloneDestination()) return false
    // Sitting on Business while the request needs a business it has not named means the user is
    // expected to pick one here, so the screen stays visible.
    val waitingForBusinessSelection = currentRoute == Routes.Business &&
        plan.requiresBusinessContext &&
        businessId == null
    // Past the exemptions, a business-context request hides every screen, including its own main
    // route; otherwise only routes other than plan.main are hidden.
    return !waitingForBusinessSelection &&
        (currentRoute != plan.main || plan.requiresBusinessContext)
}

/**
 * These routes are exempt from hiding in shouldHideIntermediateDestination.
 */
fun Routes?.isBusinessSelectionStandaloneDestination(): Boolean =
    this == Routes.AddBusiness ||
        this == Routes.Profile ||
        this is Routes.Subscription ||
        this is Routes.Backup

/**
 * Routes that have no plan from WebNavigationPlanner count as not needing a business context.
 */
fun Routes.requiresBusinessContextOnWeb(): Boolean =
    WebNavigationPlanner.planFor(this)?.requiresBusinessContext ?: false

@Composable
fun WebNavigationLifecycle() {
    // The Unit key starts the coordinator once each time this enters composition; onDispose does
    // nothing, so leaving the composition does not undo the start.
    DisposableEffect(Unit) {
        WebNavigationCoordinator.start()
        onDispose {}
    }
}

/**
 * Apply one layer's share of the pending request to navController. canApplyRequest lets the caller
 * veto a request for the current route. requestGateKey gives the caller a way to make the request
 * be evaluated again.
 */
@Composable
fun BindWebNavigation(
    navController: NavHostController,
    layer: WebNavLayer,
    requestGateKey: Any? = null,
    canApplyRequest: suspend (WebNavigationRequest, Routes?) -> Boolean = { _, _ -> true }
) {
    val request by WebNavigationCoordinator.request.collectAsState()
    val activeBusinessId by WebNavigationCoordinator.activeBusinessId.collectAsState()
    // Unknown destinations map to null here, which the request effect then treats as "not at the
    // target".
    val currentRoute = navController.currentBackStackEntryAsState().value?.toAinoRouteOrNull()
    LaunchedEffect(navController, layer) {
        // collectLatest drops work for an entry that is replaced by a newer one, and entries that
        // do not map to a Routes value are not reported.
        navController.currentBackStackEntryFlow.collectLatest { entry ->
            val route = entry.toAinoRouteOrNull() ?: return@collectLatest
            WebNavigationCoordinator.onRouteChanged(layer, route)
        }
    }
    // Each key restarts this effect. That includes currentRoute, so every navigation it performs
    // causes one more pass; that pass ends at the equality or back-stack check below.
    LaunchedEffect(
        navController,
        layer,
        request?.id,
        currentRoute,
        requestGateKey,
        activeBusinessId
    ) {
        val webRequest = request ?: return@LaunchedEffect
        // A plan may have no route for some layers, and those layers ignore the request.
        val target = webRequest.plan.routeFor(layer) ?: return@LaunchedEffect
        // The MAIN layer is exempt from the business check, so it can still move while the other
        // layers wait for a matching business id.
        if (
            layer != WebNavLayer.MAIN &&
            !webRequest.matchesActiveBusinessContext(activeBusinessId)
        ) {
            return@LaunchedEffect
        }
        if (!canApplyRequest(webRequest, currentRoute)) return@LaunchedEffect
        // Already at the target, so the route is reported again, letting the coordinator learn it
        // even though no navigation event fired.
        if (currentRoute == target) {
            WebNavigationCoordinator.onRouteChanged(layer, target)
            return@LaunchedEffect
        }
        // If the target is already deeper in the stack, it is popped back to rather than pushed a
        // second time. A true result means the current-route key changes and the effect runs
        // again.
        if (navController.popBackStack(target, inclusive = false)) return@LaunchedEffect
        navController.navigate(target) {
            // Non-main layers reset to the graph start; only the dashboard layer keeps its saved state.
            if (layer != WebNavLayer.MAIN) {
                // saveState and restoreState are tied together, so a dashboard layer that is reset
                // keeps and later brings back the back stacks it popped.
                popUpTo(navController.graph.findStartDestination().id) {
                    saveState = layer == WebNavLayer.DASHBOARD
                }
                restoreState = layer == WebNavLayer.DASHBOARD
            }
            // launchSingleTop keeps a second copy of the target from stacking on top of itself.
            launchSingleTop = true
        }
    }
}

/**
 * Each branch tests the destination's route class with hasRoute. Routes without arguments return
 * their object. Routes with arguments are rebuilt from the entry's saved arguments by toRoute.
 */
fun NavBackStackEntry.toAinoRouteOrNull(): Routes? = when {
    destination.hasRoute<Routes.None>() -> Routes.None
    destination.hasRoute<Routes.Splash>() -> Routes.Splash
    destination.hasRoute<Routes.Phone>() -> Routes.Phone
    // toRoute decodes this entry's arguments, so the returned SignIn carries the values it was
    // navigated with. The same holds for every toRoute branch below.
    destination.hasRoute<Routes.SignIn>() -> toRoute<Routes.SignIn>()
    destination.hasRoute<Routes.SignUp>() -> Routes.SignUp
    destination.hasRoute<Routes.VerifyCode>() -> toRoute<Routes.VerifyCode>()
    destination.hasRoute<Routes.ResetPassword>() -> toRoute<Routes.ResetPassword>()
    destination.hasRoute<Routes.Business>() -> Routes.Business
    destination.hasRoute<Routes.Subscription>() -> toRoute<Routes.Subscription>()
    destination.hasRoute<Routes.Profile>() -> Routes.Profile
    destination.hasRoute<Routes.Session>() -> Routes.Session
    destination.hasRoute<Routes.ChangePassword>() -> Routes.ChangePassword
    destination.hasRoute<Routes.ChangeMobileNumber>() -> toRoute<Routes.ChangeMobileNumber>()
    destination.hasRoute<Routes.ChangeAccountInformation>() -> toRoute<Routes.ChangeAccountInformation>()
    destination.hasRoute<Routes.Backup>() -> toRoute<Routes.Backup>()
    destination.hasRoute<Routes.Dashboard>() -> Routes.Dashboard
    destination.hasRoute<Routes.Setting>() -> Routes.Setting
    destination.hasRoute<Routes.AboutAino>() -> Routes.AboutAino
    destination.hasRoute<Routes.Membership>() -> Routes.Membership
    destination.hasRoute<Routes.PrintSetting>() -> Routes.PrintSetting
    destination.hasRoute<Routes.PrinterSetting>() -> Routes.PrinterSetting
    destination.hasRoute<Routes.NotificationSetting>() -> Routes.NotificationSetting
    destination.hasRoute<Routes.FinancialSetting>() -> Routes.FinancialSetting
    destination.hasRoute<Routes.CloseFinancialYear>() -> Routes.CloseFinancialYear
    destination.hasRoute<Routes.Shareholder>() -> Routes.Shareholder
    // The three tab routes are plain objects, so they need no argument decoding.
    destination.hasRoute<Routes.HomeTab>() -> Routes.HomeTab
    destination.hasRoute<Routes.BrowseTab>() -> Routes.BrowseTab
    destination.hasRoute<Routes.BusinessTab>() -> Routes.BusinessTab
    destination.hasRoute<Routes.Product>() -> toRoute<Routes.Product>()
    destination.hasRoute<Routes.ProductView>() -> toRoute<Routes.ProductView>()
    destination.hasRoute<Routes.Contact>() -> Routes.Contact
    destination.hasRoute<Routes.ContactView>() -> toRoute<Routes.ContactView>()
    destination.hasRoute<Routes.SourceList>() -> toRoute<Routes.SourceList>()
    destination.hasRoute<Routes.Source>() -> Routes.Source
    destination.hasRoute<Routes.SourceView>() -> toRoute<Routes.SourceView>()
    destination.hasRoute<Routes.Account>() -> Routes.Account
    destination.hasRoute<Routes.Balance>() -> Routes.Balance
    destination.hasRoute<Routes.Invoice>() -> toRoute<Routes.Invoice>()
    destination.hasRoute<Routes.InvoiceView>() -> toRoute<Routes.InvoiceView>()
    destination.hasRoute<Routes.CashFlow>() -> toRoute<Routes.CashFlow>()
    destination.hasRoute<Routes.CashFlowView>() -> toRoute<Routes.CashFlowView>()
    destination.hasRoute<Routes.Transfer>() -> Routes.Transfer
    destination.hasRoute<Routes.TransferView>() -> toRoute<Routes.TransferView>()
    destination.hasRoute<Routes.Document>() -> Routes.Document
    destination.hasRoute<Routes.DocumentView>() -> toRoute<Routes.DocumentView>()
    destination.hasRoute<Routes.PaidCheque>() -> Routes.PaidCheque
    destination.hasRoute<Routes.ReceivedCheque>() -> Routes.ReceivedCheque
    destination.hasRoute<Routes.ChequeView>() -> toRoute<Routes.ChequeView>()
    destination.hasRoute<Routes.Salary>() -> Routes.Salary
    destination.hasRoute<Routes.SalaryView>() -> toRoute<Routes.SalaryView>()
    destination.hasRoute<Routes.BalanceSheet>() -> Routes.BalanceSheet
    destination.hasRoute<Routes.CapitalStatement>() -> Routes.CapitalStatement
    destination.hasRoute<Routes.JournalReport>() -> Routes.JournalReport
    destination.hasRoute<Routes.LedgerReport>() -> Routes.LedgerReport
    destination.hasRoute<Routes.GeneralLedgerReport>() -> Routes.GeneralLedgerReport
    destination.hasRoute<Routes.TrialBalanceReport>() -> Routes.TrialBalanceReport
    destination.hasRoute<Routes.AccountReviewReport>() -> Routes.AccountReviewReport
    destination.hasRoute<Routes.DetailAccountReviewReport>() -> Routes.DetailAccountReviewReport
    destination.hasRoute<Routes.AccountTransactions>() -> toRoute<Routes.AccountTransactions>()
    destination.hasRoute<Routes.InventoryReport>() -> Routes.InventoryReport
    destination.hasRoute<Routes.SalesByProductReport>() -> Routes.SalesByProductReport
    destination.hasRoute<Routes.PurchasesByProductReport>() -> Routes.PurchasesByProductReport
    destination.hasRoute<Routes.SalesByInvoiceReport>() -> Routes.SalesByInvoiceReport
    destination.hasRoute<Routes.PurchasesByInvoiceReport>() -> Routes.PurchasesByInvoiceReport
    destination.hasRoute<Routes.InvoiceSummaryByContactReport>() -> Routes.InvoiceSummaryByContactReport
    destination.hasRoute<Routes.DebtorCreditorReport>() -> Routes.DebtorCreditorReport
    destination.hasRoute<Routes.IncomeStatement>() -> Routes.IncomeStatement
    destination.hasRoute<Routes.UserLogs>() -> Routes.UserLogs
    destination.hasRoute<Routes.AddBusiness>() -> Routes.AddBusiness
    destination.hasRoute<Routes.AppearanceSetting>() -> Routes.AppearanceSetting
    destination.hasRoute<Routes.SecurityLockSetting>() -> Routes.SecurityLockSetting
    destination.hasRoute<Routes.SecurityLockChoose>() -> toRoute<Routes.SecurityLockChoose>()
    destination.hasRoute<Routes.Filter>() -> Routes.Filter
    // Operation and dialog variants are matched as separate classes, each decoded with its own
    // arguments.
    destination.hasRoute<Routes.OperationFlow>() -> toRoute<Routes.OperationFlow>()
    destination.hasRoute<Routes.OperationProduct>() -> toRoute<Routes.OperationProduct>()
    destination.hasRoute<Routes.InvoiceProductSelection>() -> Routes.InvoiceProductSelection
    destination.hasRoute<Routes.DialogOperationProduct>() -> toRoute<Routes.DialogOperationProduct>()
    destination.hasRoute<Routes.OperationPrinter>() -> toRoute<Routes.OperationPrinter>()
    destination.hasRoute<Routes.DialogOperationPrinter>() -> toRoute<Routes.DialogOperationPrinter>()
    destination.hasRoute<Routes.OperationContact>() -> toRoute<Routes.OperationContact>()
    destination.hasRoute<Routes.DialogOperationContact>() -> toRoute<Routes.DialogOperationContact>()
    destination.hasRoute<Routes.OperationSource>() -> toRoute<Routes.OperationSource>()
    destination.hasRoute<Routes.DialogOperationSource>() -> toRoute<Routes.DialogOperationSource>()
    destination.hasRoute<Routes.OperationAccount>() -> toRoute<Routes.OperationAccount>()
    destination.hasRoute<Routes.DialogOperationAccount>() -> toRoute<Routes.DialogOperationAccount>()
    destination.hasRoute<Routes.OperationInvoice>() -> toRoute<Routes.OperationInvoice>()
    destination.hasRoute<Routes.DialogOperationInvoice>() -> toRoute<Routes.DialogOperationInvoice>()
    destination.hasRoute<Routes.OperationReceive>() -> toRoute<Routes.OperationReceive>()
    destination.hasRoute<Routes.DialogOperationReceive>() -> toRoute<Routes.DialogOperationReceive>()
    destination.hasRoute<Routes.OperationPayment>() -> toRoute<Routes.OperationPayment>()
    destination.hasRoute<Routes.DialogOperationPayment>() -> toRoute<Routes.DialogOperationPayment>()
    destination.hasRoute<Routes.OperationTransfer>() -> toRoute<Routes.OperationTransfer>()
    destination.hasRoute<Routes.DialogOperationTransfer>() -> toRoute<Routes.DialogOperationTransfer>()
    destination.hasRoute<Routes.OperationDocument>() -> toRoute<Routes.OperationDocument>()
    destination.hasRoute<Routes.DialogOperationDocument>() -> toRoute<Routes.DialogOperationDocument>()
    destination.hasRoute<Routes.OperationSalary>() -> toRoute<Routes.OperationSalary>()
    destination.hasRoute<Routes.DialogOperationSalary>() -> toRoute<Routes.DialogOperationSalary>()
    // The business operation routes are objects, unlike the other operation pairs, which carry
    // arguments.
    destination.hasRoute<Routes.OperationBusiness>() -> Routes.OperationBusiness
    destination.hasRoute<Routes.DialogOperationBusiness>() -> Routes.DialogOperationBusiness
    destination.hasRoute<Routes.ProjectScreen>() -> Routes.ProjectScreen
    destination.hasRoute<Routes.OperationProjectScreen>() -> toRoute<Routes.OperationProjectScreen>()
    destination.hasRoute<Routes.OperationMembership>() -> toRoute<Routes.OperationMembership>()
    destination.hasRoute<Routes.DialogOperationProjectScreen>() -> toRoute<Routes.DialogOperationProjectScreen>()
    destination.hasRoute<Routes.OperationGroupScreen>() -> toRoute<Routes.OperationGroupScreen>()
    destination.hasRoute<Routes.DialogOperationGroupScreen>() -> toRoute<Routes.DialogOperationGroupScreen>()
    // A Routes type without a branch here maps to null. Its entries are then never reported to the
    // coordinator, and BindWebNavigation sees a null current route on them.
    destination.hasRoute<Routes.OperationBalanceScreen>() -> toRoute<Routes.OperationBalanceScreen>()
    else -> null
}
