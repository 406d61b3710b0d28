/*
 * Hosts a separate navigation graph with its own back stack for create and edit screens, the view
 * screens they can open, and full-screen dialog versions of several of them. The caller's
 * initialRoute is passed through operationStartDestination. The result is either the NavHost
 * start, or, when closeWhenStartDestinationIsPopped is set, it is pushed on top of a Routes.None
 * placeholder so that coming back to the placeholder ends the flow. A single finish callback,
 * taken from onExit or built from a parent controller, goes to the edit screens that accept a back
 * or exit callback. Inside the flow, the main, browse and business navigation locals point at the
 * inner controller. The root local points at the parent when there is one.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.navigation.operationStartDestination
import com.garvatia.aino.kmp.ui.component.AinoDialogSurface
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.screen.dashboard.account.OperationAccountScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.OperationBalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.OperationContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.OperationDocumentScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.groups.OperationGroupScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.OperationInvoiceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.OperationMembershipPricesScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.OperationProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.OperationProjectScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.OperationSalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.OperationBusinessScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.OperationSourceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.OperationTransferScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferViewScreen
import com.garvatia.aino.printing.OperationPrinterScreen

/**
 * Fills all available space with AinoDialogSurface around the given content. Dialog routes below
 * use it for screens that are not given an isDialog flag, and also for the product, contact,
 * source and product-selection dialogs.
 */
@Composable
private fun OperationDialogRouteSurface(
    content: @Composable () -> Unit
) {
    // fillMaxSize matters because the dialog routes use usePlatformDefaultWidth = false, so the
    // surface, not the platform, decides how much of the window the content covers.
    AinoDialogSurface(modifier = Modifier.fillMaxSize(), content = content)
}

/**
 * initialRoute picks the first screen. parentNavController and onExit decide what finish does.
 * closeWhenStartDestinationIsPopped chooses between a plain start destination and the placeholder
 * setup that closes the flow when the first screen is popped.
 */
@Composable
fun OperationFlowNavHost(
    initialRoute: Routes,
    parentNavController: NavHostController? = null,
    onExit: (() -> Unit)? = null,
    closeWhenStartDestinationIsPopped: Boolean = false
) {
    // A new controller is created for this host, so routes pushed inside the flow never land on
    // the parent's back stack. The parent is reached only through finish or
    // LocalRootNavController.
    val navController = rememberNavController()
    // One DialogProperties instance is shared by every dialog route below. Turning off the
    // platform default width lets the dialog content span the full window instead of a narrow
    // platform-sized box.
    val fullScreenDialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    // Keyed on initialRoute, so the mapped start destination is recomputed only when the caller
    // passes a different route. Recomposition alone does not recompute it.
    val startDestination = remember(initialRoute) {
        initialRoute.operationStartDestination()
    }
    // In placeholder mode the NavHost starts on Routes.None, and the real start destination is
    // pushed later by the placeholder's effect. Otherwise the mapped destination is the first
    // entry of the inner back stack.
    val navHostStartDestination = if (closeWhenStartDestinationIsPopped) {
        Routes.None
    } else {
        startDestination
    }
    // This flag separates the placeholder's first appearance (push the real start) from any later
    // one (close the flow). It is keyed on initialRoute, so a new initial route resets it to false
    // and the new start gets pushed again.
    var hasOpenedStartDestination by remember(initialRoute) { mutableStateOf(false) }

    // The ambient LocalMainNavController is read only when the caller gives neither onExit nor a
    // parent. It is read here, outside the CompositionLocalProvider below, so it still returns the
    // outer controller rather than this flow's own. When onExit is given, parentNavController is
    // used as is, even if null.
    val activeParentNavController = if (onExit == null && parentNavController == null) {
        LocalMainNavController.current
    } else {
        parentNavController
    }

    // A caller's onExit always wins. Otherwise the lambda is remembered per parent controller, so
    // screens receive a stable callback unless the parent changes.
    val finish: () -> Unit = onExit ?: remember(activeParentNavController) {
        {
            // With no parent controller, for example when onExit is given but parentNavController
            // is null, this branch is never reached. When onExit is null and no parent can be
            // found at all, finish does nothing.
            activeParentNavController?.let { parent ->
                if (!parent.navigateUp()) {
                    // The current destination id is read before navigating, because after navigate
                    // the current destination would already be the dashboard.
                    val destinationId = parent.currentDestination?.id
                    // Example: if the parent's only entry is the screen hosting this flow,
                    // navigateUp fails, and the parent navigates to Routes.Dashboard while
                    // removing that screen, leaving the dashboard alone on its stack.
                    parent.navigate(Routes.Dashboard) {
                        if (destinationId != null) {
                            // inclusive = true removes the hosting screen itself, so going back
                            // from the dashboard does not reopen the flow. The popUpTo is skipped
                            // when the parent has no current destination.
                            popUpTo(destinationId) {
                                inclusive = true
                            }
                        }
                        // launchSingleTop stops a second dashboard entry from being stacked if the
                        // dashboard is already on top after the pop.
                        launchSingleTop = true
                    }
                }
            }
        }
    }
    // Screens in the graph that read these locals navigate inside this flow, because main, browse
    // and business all point at the inner controller. Root goes to the parent when available and
    // falls back to the inner controller, so it is never null here.
    CompositionLocalProvider(
        LocalMainNavController provides navController,
        LocalRootNavController provides (activeParentNavController ?: navController),
        LocalBrowseNavController provides navController,
        LocalBusinessNavController provides navController
    ) {
        // NavHost-level transitions are None. Routes that declare no transitions of their own,
        // such as SalaryView and all dialog routes, switch instantly. Edit routes use the
        // enterTransition/exitTransition pair, and view routes use the Left/Right pair. Both set
        // exit and popEnter to None, so only the screen on top animates.
        NavHost(
            navController = navController,
            startDestination = navHostStartDestination,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            builder = {
                if (closeWhenStartDestinationIsPopped) {
                    // Placeholder start destination so that popping the real start destination closes the flow.
                    composable<Routes.None> {
                        // This runs each time the placeholder enters composition. The first time,
                        // it pushes the real start destination on top of the placeholder. Any
                        // later time means the real start was popped and the placeholder is
                        // showing again, so the whole flow is closed instead of leaving a blank
                        // screen.
                        // A dialog start leaves the placeholder composed under it, so the effect
                        // also runs again when the placeholder is back on top.
                        val placeholderOnTop = navController.currentBackStackEntryAsState().value?.destination?.hasRoute<Routes.None>() != false
                        // Trace: first composition, stack [None], flag false, so the flag is set
                        // and the start is pushed, giving [None, start]. When start is popped, the
                        // placeholder is composed again, a new effect starts with the flag true,
                        // and finish runs. The `!= false` check treats a missing current entry as
                        // on top.
                        LaunchedEffect(startDestination, placeholderOnTop) {
                            // When a dialog start is open, the placeholder is still composed but
                            // not on top, so the effect exits early. The key change back to true
                            // restarts it once the dialog is dismissed.
                            if (!placeholderOnTop) return@LaunchedEffect
                            // The flag is set before navigating, so a restart of the effect right
                            // after the push, caused by the placeholderOnTop key flipping, cannot
                            // push the start destination a second time.
                            if (!hasOpenedStartDestination) {
                                hasOpenedStartDestination = true
                                // The real start is pushed on top of the placeholder rather than
                                // replacing it. The placeholder must stay at the bottom of the
                                // stack so that returning to it can be detected.
                                navController.navigate(startDestination)
                            } else {
                                // Closing goes through finish, which calls onExit or steps back on
                                // the parent, so the inner NavHost is never left showing the empty
                                // placeholder.
                                finish()
                            }
                        }
                    }
                }

                openingBalanceDestinations(navController)

                composable<Routes.OperationInvoice>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.OperationInvoice>()
                    // onBack is the shared finish callback, so leaving the invoice editor closes
                    // the whole flow rather than popping only this entry. Route arguments choose
                    // between editing, copying, returning and starting a new invoice of a given
                    // type.
                    OperationInvoiceScreen(
                        invoiceId = args.invoiceId,
                        copyFromInvoiceId = args.copyFromInvoiceId,
                        copyInvoiceType = args.copyInvoiceType,
                        initialInvoiceType = args.initialInvoiceType,
                        returnFromInvoiceId = args.returnFromInvoiceId,
                        onBack = finish
                    )
                }

                composable<Routes.OperationReceive>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.OperationReceive>()
                    // Receive and Payment use the same screen. Only the hard-coded direction
                    // differs, and the route supplies ids, the linked invoice and the cash-flow
                    // type.
                    OperationCashFlowScreen(
                        direction = CashFlowDirection.RECEIVE,
                        cashFlowId = args.cashFlowId,
                        copyFromCashFlowId = args.copyFromCashFlowId,
                        invoiceId = args.invoiceId,
                        cashFlowType = args.type,
                        onBack = finish
                    )
                }

                composable<Routes.OperationPayment>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.OperationPayment>()
                    // Same as the receive route, but the direction is fixed to PAYMENT. The route
                    // class, not an argument, decides the direction.
                    OperationCashFlowScreen(
                        direction = CashFlowDirection.PAYMENT,
                        cashFlowId = args.cashFlowId,
                        copyFromCashFlowId = args.copyFromCashFlowId,
                        invoiceId = args.invoiceId,
                        cashFlowType = args.type,
                        onBack = finish
                    )
                }

                composable<Routes.OperationTransfer>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.OperationTransfer>()
                    // This screen takes its close callback as onExit rather than onBack, but it
                    // gets the same finish, so finishing a transfer also ends the flow.
                    OperationTransferScreen(
                        transferId = args.transferId,
                        onExit = finish
                    )
                }

                composable<Routes.OperationDocument>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.OperationDocument>()
                    // Only the document id and the copy source come from the route. With both null
                    // the screen receives no existing document to load.
                    OperationDocumentScreen(
                        documentId = args.documentId,
                        copyFromDocumentId = args.copyFromDocumentId,
                        onBack = finish
                    )
                }

                composable<Routes.InvoiceView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.InvoiceView>()
                    // The inner controller is passed as both main and browse controller, so any
                    // navigation the view screen starts stays on this flow's back stack.
                    InvoiceViewScreen(
                        invoiceId = args.invoiceId,
                        salePriceUpdateProductIds = args.salePriceUpdateProductIds,
                        showSalePriceUpdateDialog = args.showSalePriceUpdateDialog,
                        mainNavController = navController,
                        browseNavController = navController
                    )
                }

                composable<Routes.CashFlowView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.CashFlowView>()
                    // Enum names come through the route as strings and are parsed with
                    // case-sensitive valueOf. Example: "payment" in lower case fails and falls
                    // back to RECEIVE, and a null or unknown type becomes CONTACT.
                    CashFlowViewScreen(
                        cashFlowId = args.cashFlowId,
                        direction = runCatching { CashFlowDirection.valueOf(args.direction) }
                            .getOrDefault(CashFlowDirection.RECEIVE),
                        type = args.type?.let {
                            runCatching { CashFlowType.valueOf(it) }.getOrNull()
                        } ?: CashFlowType.CONTACT,
                        mainNavController = navController,
                        browseNavController = navController
                    )
                }

                composable<Routes.SalaryView> { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.SalaryView>()
                    // No transitions are given, so the NavHost defaults of None apply and this
                    // view appears without the slide used by the other view routes.
                    SalaryViewScreen(
                        salaryId = args.salaryId,
                        browseNavController = navController
                    )
                }

                composable<Routes.TransferView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.TransferView>()
                    // Only the transfer id comes from the route. Both controllers are the inner
                    // one, as with the other view screens.
                    TransferViewScreen(
                        transferId = args.transferId,
                        mainNavController = navController,
                        browseNavController = navController
                    )
                }

                composable<Routes.DocumentView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.DocumentView>()
                    // The document view gets the inner controller twice, keeping its navigation
                    // inside the flow.
                    DocumentViewScreen(
                        documentId = args.documentId,
                        mainNavController = navController,
                        browseNavController = navController
                    )
                }

                composable<Routes.ProductView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.ProductView>()
                    // Both controller parameters receive the inner controller.
                    ProductViewScreen(
                        productId = args.productId,
                        onNavigateBack = navController,
                        navController = navController
                    )
                }

                composable<Routes.Product>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.Product>()
                    // productIds and openUpdatePrice come from the route, so callers can open the
                    // product list focused on given products with the price-update sheet already
                    // shown.
                    ProductScreen(
                        businessNavController = navController,
                        mainNavController = navController,
                        initialProductIds = args.productIds,
                        openUpdatePriceSheetOnStart = args.openUpdatePrice
                    )
                }

                composable<Routes.ContactView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.ContactView>()
                    // Contact view navigation, through either parameter, stays on the inner
                    // controller.
                    ContactViewScreen(
                        contactId = args.contactId,
                        mainNavController = navController,
                        navController = navController
                    )
                }

                composable<Routes.SourceView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.SourceView>()
                    // showTransactions is taken from the route, so the caller decides whether the
                    // source view opens with its transactions shown.
                    SourceViewScreen(
                        sourceId = args.sourceId,
                        browseNavController = navController,
                        mainNavController = navController,
                        showTransactions = args.showTransactions
                    )
                }

                composable<Routes.ChequeView>(
                    enterTransition = { enterTransitionLeft },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransitionRight }
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.ChequeView>()
                    // As in the cash-flow view, an unparseable direction string falls back to
                    // RECEIVE instead of throwing.
                    ChequeViewScreen(
                        chequeId = args.chequeId,
                        direction = runCatching {
                            CashFlowDirection.valueOf(args.direction)
                        }.getOrDefault(CashFlowDirection.RECEIVE),
                        browseNavController = navController
                    )
                }

                composable<Routes.OperationProduct>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Only productId is read from the route. This screen gets no finish callback,
                    // unlike the invoice, cash-flow, transfer, document and salary editors.
                    OperationProductScreen(productId = it.toRoute<Routes.OperationProduct>().productId)
                }

                composable<Routes.OperationPrinter>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // The composable version of the printer screen. The dialog route below uses
                    // the same screen with isDialog = true.
                    OperationPrinterScreen(printerId = it.toRoute<Routes.OperationPrinter>().printerId)
                }

                dialog<Routes.DialogOperationPrinter>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // The printer id is read from the dialog route class, which is a different
                    // type from Routes.OperationPrinter, so each route type must be parsed as its
                    // own class.
                    OperationPrinterScreen(
                        printerId = it.toRoute<Routes.DialogOperationPrinter>().printerId,
                        isDialog = true
                    )
                }

                composable<Routes.OperationContact>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Only the contact id is read from the route, and no finish callback is
                    // passed.
                    OperationContactScreen(contactId = it.toRoute<Routes.OperationContact>().contactId)
                }

                composable<Routes.OperationSource>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Route arguments are read once here, and the source type string is then
                    // parsed inside the call.
                    val args = it.toRoute<Routes.OperationSource>()
                    // A null or unknown source type string becomes null, not a default enum value,
                    // so the screen receives no preset type.
                    OperationSourceScreen(
                        sourceId = args.sourceId,
                        sourceType = args.sourceType?.let { type ->
                            runCatching { SourceType.valueOf(type) }.getOrNull()
                        }
                    )
                }

                composable<Routes.OperationAccount>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Only the account id is taken from the route.
                    OperationAccountScreen(accountId = it.toRoute<Routes.OperationAccount>().accountId)
                }

                composable<Routes.OperationProjectScreen>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Only the project id is taken from the route.
                    OperationProjectScreen(projectId = it.toRoute<Routes.OperationProjectScreen>().projectId)
                }

                composable<Routes.OperationMembership>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Only the membership id is taken from the route.
                    OperationMembershipPricesScreen(membershipId = it.toRoute<Routes.OperationMembership>().membershipId)
                }

                composable<Routes.OperationGroupScreen>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // groupType is carried in the route as an enum name string and turned back
                    // into GroupType below.
                    val args = it.toRoute<Routes.OperationGroupScreen>()
                    // valueOf is called directly here, not through runCatching as in the other
                    // routes.
                    OperationGroupScreen(groupType = GroupType.valueOf(args.groupType), groupId = args.groupId)
                }

                composable<Routes.OperationBusiness>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // This route takes no arguments, and the screen is built with no parameters.
                    OperationBusinessScreen()
                }

                composable<Routes.OperationSalary>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // Besides the transfer screen, this is the only edit screen that takes onExit,
                    // and like the others it gets finish, so completing a salary closes the flow.
                    OperationSalaryScreen(
                        salaryId = it.toRoute<Routes.OperationSalary>().salaryId,
                        copyFromSalaryId = it.toRoute<Routes.OperationSalary>().copyFromSalaryId,
                        onExit = finish
                    )
                }

                composable<Routes.OperationBalanceScreen>(
                    enterTransition = { enterTransition },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { exitTransition }
                ) {
                    // itemKey and readOnly both come from the route, so the same balance screen
                    // serves editing and read-only display.
                    val args = it.toRoute<Routes.OperationBalanceScreen>()
                    // readOnly is passed straight through. This route adds no logic of its own for
                    // it.
                    OperationBalanceScreen(itemKey = args.itemKey, readOnly = args.readOnly)
                }

                dialog<Routes.InvoiceProductSelection>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // The product list opens as a full-window dialog in invoice selection mode, on
                    // top of the invoice editor that pushed it, and both controller parameters are
                    // the inner controller.
                    OperationDialogRouteSurface {
                        // isInvoiceSelectionMode is the only difference from the Routes.Product
                        // composable above. This dialog reads no route arguments.
                        ProductScreen(
                            businessNavController = navController,
                            mainNavController = navController,
                            isInvoiceSelectionMode = true
                        )
                    }
                }

                dialog<Routes.DialogOperationInvoice>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // This dialog reads no route arguments and gets no finish callback. It only
                    // tells the screen it is shown as a dialog.
                    OperationInvoiceScreen(isDialog = true)
                }

                dialog<Routes.DialogOperationReceive>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // The dialog versions of receive and payment take only a fixed direction and
                    // the dialog flag. No ids are read from the route.
                    OperationCashFlowScreen(
                        direction = CashFlowDirection.RECEIVE,
                        isDialog = true
                    )
                }

                dialog<Routes.DialogOperationPayment>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // The same dialog setup as receive, with the direction fixed to PAYMENT.
                    OperationCashFlowScreen(
                        direction = CashFlowDirection.PAYMENT,
                        isDialog = true
                    )
                }

                dialog<Routes.DialogOperationTransfer>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // OperationTransferScreen has no isDialog flag, so the dialog surface wraps it.
                    OperationDialogRouteSurface {
                        // Only the transfer id is read from the route. The dialog version passes
                        // no onExit, unlike the composable transfer route.
                        OperationTransferScreen(
                            transferId = it.toRoute<Routes.DialogOperationTransfer>().transferId
                        )
                    }
                }

                dialog<Routes.DialogOperationDocument>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // Like the invoice dialog, it reads no arguments and receives only the dialog
                    // flag.
                    OperationDocumentScreen(isDialog = true)
                }

                dialog<Routes.DialogOperationBusiness>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // OperationBusinessScreen has no isDialog flag, so the dialog surface wraps it.
                    OperationDialogRouteSurface { OperationBusinessScreen() }
                }

                dialog<Routes.DialogOperationSalary>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // OperationSalaryScreen has no isDialog flag, so the dialog surface wraps it.
                    val args = it.toRoute<Routes.DialogOperationSalary>()
                    // The route arguments are read outside the surface lambda, so the surface
                    // content captures the already parsed values.
                    OperationDialogRouteSurface {
                        // No onExit is passed here, so the dialog salary screen does not close the
                        // flow the way the composable salary route does.
                        OperationSalaryScreen(
                            salaryId = args.salaryId,
                            copyFromSalaryId = args.copyFromSalaryId
                        )
                    }
                }

                dialog<Routes.DialogOperationAccount>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // This dialog reads no route arguments and receives only the dialog flag.
                    OperationAccountScreen(isDialog = true)
                }

                dialog<Routes.DialogOperationProduct>(
                    dialogProperties = fullScreenDialogProperties
                ) { backStackEntry ->
                    val args = backStackEntry.toRoute<Routes.DialogOperationProduct>()
                    // The product dialog is wrapped in the shared dialog surface, as the contact
                    // and source dialogs below are, so the shared snackbars draw above the form.
                    OperationDialogRouteSurface {
                        // The product id and an optional preset type come from the route, and the
                        // screen is told it is a dialog.
                        OperationProductScreen(
                            productId = args.productId,
                            isDialog = true,
                            initialType = args.productType?.let {
                                // A null or unrecognised product type string falls back to
                                // DropdownProductType.ALL.
                                runCatching { DropdownProductType.valueOf(it) }.getOrNull()
                            } ?: DropdownProductType.ALL
                        )
                    }
                }

                dialog<Routes.DialogOperationContact>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // This dialog reads no route arguments. It is wrapped in the shared surface,
                    // like the product and source dialogs.
                    OperationDialogRouteSurface { OperationContactScreen(isDialog = true) }
                }

                dialog<Routes.DialogOperationSource>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // Only sourceType is read for the dialog version. No source id is passed,
                    // unlike the composable source route.
                    val args = it.toRoute<Routes.DialogOperationSource>()
                    // Wrapped in the shared dialog surface, like the product and contact dialogs.
                    OperationDialogRouteSurface {
                        // A null or unparseable sourceType becomes null, the same rule as in the
                        // composable source route.
                        OperationSourceScreen(
                            sourceType = args.sourceType?.let { type ->
                                runCatching { SourceType.valueOf(type) }.getOrNull()
                            },
                            isDialog = true
                        )
                    }
                }

                dialog<Routes.DialogOperationProjectScreen>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // Unlike most other dialog routes, this one passes the project id from the
                    // route together with the dialog flag.
                    OperationProjectScreen(
                        projectId = it.toRoute<Routes.DialogOperationProjectScreen>().projectId,
                        isDialog = true
                    )
                }

                dialog<Routes.DialogOperationGroupScreen>(
                    dialogProperties = fullScreenDialogProperties
                ) {
                    // This route class is different from Routes.OperationGroupScreen, so its
                    // arguments are parsed from its own type.
                    val args = it.toRoute<Routes.DialogOperationGroupScreen>()
                    // The same conversion as the composable group route: groupType is turned back
                    // from its name string with valueOf.
                    OperationGroupScreen(
                        groupType = GroupType.valueOf(args.groupType),
                        groupId = args.groupId,
                        isDialog = true
                    )
                }
            }
        )
        // Binding sits inside the provider, next to the NavHost, and is given the inner controller
        // with the OPERATION layer, so it follows this flow's back stack and not the parent's.
        BindWebNavigation(
            navController = navController,
            layer = WebNavLayer.OPERATION
        )
    }
}
