/*
 * Builds the navigation host for the business tab. One remembered controller drives a start
 * screen, list screens and detail view screens, and it is exposed both to the caller through a
 * callback and to descendants through two composition locals. Route arguments are read with
 * toRoute. Enum names carried as strings are parsed with runCatching, so an unknown name falls
 * back to a default instead of throwing. Most detail views share one animation set built from the
 * two transition values at the top, while the host itself switches screens instantly.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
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
import com.garvatia.aino.data.model.isOpeningBalanceEditable
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.navigation.BindWebNavigation
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavLayer
import com.garvatia.aino.kmp.ui.screen.dashboard.account.AccountScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.MembershipScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.ProjectScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.shareholder.ShareholderScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceListScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.tabs.BusinessTabScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.TransferViewScreen

/**
 * Enters from the left edge: an initialOffsetX of minus the full width starts the screen one width
 * to the left, for example at -1080 px on a 1080 px host, and slides it to 0. It fades in at the
 * same time, and both run for 300 ms so they finish together.
 */
val enterTransitionLeft: EnterTransition =
    slideInHorizontally(
        animationSpec = tween(300),
        initialOffsetX = { fullWidth -> -fullWidth }
    ) + fadeIn(animationSpec = tween(300))

/**
 * Leaves toward the left: the target offset is minus the full width, so the screen slides fully
 * off the left edge while fading out, over the same 300 ms as the enter animation.
 */
val exitTransitionRight: ExitTransition =
    slideOutHorizontally(
        animationSpec = tween(300),
        targetOffsetX = { fullWidth -> -fullWidth }
    ) + fadeOut(animationSpec = tween(300))

/**
 * The financial-year arguments only reach the start screen and browseDestinations. Changing them
 * recomposes the host but keeps its back stack, because the controller is not remembered against
 * them.
 */
@Composable
fun BusinessNavHost(
    businessImageUrl: String? = "",
    businessName: String? = "",
    selectedFinancialYear: FinancialYearItemResponse? = null,
    financialYears: List<FinancialYearItemResponse>? = emptyList(),
    onFinancialYearSelected: (FinancialYearItemResponse) -> Unit = {},
    onNavControllerChanged: (NavHostController?) -> Unit = {}
) {
    // Remembered, so recompositions keep the same controller and its back stack.
    val businessNavController = rememberNavController()

    // Keyed on the controller, so the caller gets it once when the host enters composition and
    // gets null when the host leaves. The caller should stop using the old reference after the
    // null call. If the key changed, the old onDispose would report null before the new controller
    // is reported.
    DisposableEffect(businessNavController) {
        onNavControllerChanged(businessNavController)

        onDispose {
            onNavControllerChanged(null)
        }
    }

    // Both locals resolve to the same controller, so a screen that looks up either one navigates
    // inside this host.
    CompositionLocalProvider(LocalBusinessNavController provides businessNavController, LocalBrowseNavController provides businessNavController) {
        // Screens switch instantly by default, and only destinations that pass their own
        // transitions animate.
        NavHost(
            navController = businessNavController,
            startDestination = Routes.BusinessTab,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
        ) {
            composable<Routes.BusinessTab> {
                // onFinancialYearSelected is passed through unchanged, so the caller handles the
                // year choice.
                BusinessTabScreen(
                    businessImageUrl,
                    businessName,
                    selectedFinancialYear,
                    financialYears,
                    onFinancialYearSelected,
                )
            }

            businessListDestinations()
            // The business menu opens these lists in this tab, as it does its other lists; they
            // browse (to their views) on this tab's controller.
            val browseHere: @Composable (@Composable () -> Unit) -> Unit = { screen ->
                CompositionLocalProvider(LocalBrowseNavController provides businessNavController, content = screen)
            }
            composable<Routes.Transfer> { browseHere { TransferScreen() } }
            composable<Routes.Salary> { browseHere { SalaryScreen() } }
            // valueOf is case-sensitive and throws on an unknown name, and runCatching turns that
            // into RECEIVE. A null type, or one that fails to parse, becomes CONTACT. For example,
            // "RECEIVE" stays RECEIVE, and a lowercase "receive" also ends up as RECEIVE through
            // the fallback.
            composable<Routes.CashFlow> {
                val route = it.toRoute<Routes.CashFlow>()
                browseHere {
                    CashFlowScreen(
                        direction = runCatching { CashFlowDirection.valueOf(route.direction) }.getOrDefault(CashFlowDirection.RECEIVE),
                        type = route.type?.let { type -> runCatching { CashFlowType.valueOf(type) }.getOrNull() } ?: CashFlowType.CONTACT,
                    )
                }
            }

            // Receives this host's controller and the currently selected year.
            browseDestinations(businessNavController, selectedFinancialYear)

            // Shared view-route animation. On a push, this screen slides in from the left while
            // the screen below stays put. On a pop, it slides back off to the left and the
            // revealed screen appears without animation.
            composable<Routes.ProductView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                // toRoute decodes the typed arguments from this back-stack entry. The controller
                // is passed explicitly, in addition to being available through the locals.
                val route = it.toRoute<Routes.ProductView>()
                ProductViewScreen(productId = route.productId, navController = businessNavController)
            }

            composable<Routes.ContactView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                val route = it.toRoute<Routes.ContactView>()
                ContactViewScreen(contactId = route.contactId, navController = businessNavController)
            }

            composable<Routes.InvoiceView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                val route = it.toRoute<Routes.InvoiceView>()
                val invoiceId = route.invoiceId
                // Besides the id, the route's product ids and dialog flag are forwarded unchanged.
                InvoiceViewScreen(
                    invoiceId = invoiceId,
                    salePriceUpdateProductIds = route.salePriceUpdateProductIds,
                    showSalePriceUpdateDialog = route.showSalePriceUpdateDialog,
                    browseNavController = businessNavController
                )
            }
            composable<Routes.CashFlowView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                val args = it.toRoute<Routes.CashFlowView>()
                // Unknown enum names fall back to defaults
                val cashFlowDirection = runCatching { CashFlowDirection.valueOf(args.direction) }
                    .getOrDefault(CashFlowDirection.RECEIVE)
                // A null type gives CONTACT just as an unparseable one does, matching the CashFlow
                // list route.
                val cashFlowType = args.type?.let { type -> runCatching { CashFlowType.valueOf(type) }.getOrNull() }
                    ?: CashFlowType.CONTACT

                CashFlowViewScreen(
                    cashFlowId = args.cashFlowId,
                    direction = cashFlowDirection,
                    type = cashFlowType,
                    browseNavController = businessNavController
                )
            }
            // Declares no transitions, so unlike the other view routes it opens and closes with
            // the host's instant None transitions.
            composable<Routes.SalaryView> {
                val args = it.toRoute<Routes.SalaryView>()
                SalaryViewScreen(salaryId = args.salaryId, browseNavController = businessNavController)
            }

            composable<Routes.TransferView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                val args = it.toRoute<Routes.TransferView>()
                TransferViewScreen(transferId = args.transferId, browseNavController = businessNavController)
            }

            composable<Routes.DocumentView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                val args = it.toRoute<Routes.DocumentView>()
                DocumentViewScreen(documentId = args.documentId, browseNavController = businessNavController)
            }

            composable<Routes.ChequeView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                val args = it.toRoute<Routes.ChequeView>()
                // A cheque route carries only a direction, which falls back to RECEIVE on an
                // unknown name, as the cash-flow routes do.
                val cashFlowDirection = runCatching { CashFlowDirection.valueOf(args.direction) }
                    .getOrDefault(CashFlowDirection.RECEIVE)
                ChequeViewScreen(
                    chequeId = args.chequeId,
                    direction = cashFlowDirection,
                    browseNavController = businessNavController
                )
            }

            composable<Routes.SourceView>(
                enterTransition = { enterTransitionLeft },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransitionRight }
            ) {
                // showTransactions comes from the route, so each caller decides whether the source
                // view opens with its transactions.
                val route = it.toRoute<Routes.SourceView>()
                SourceViewScreen(
                    sourceId = route.sourceId,
                    showTransactions = route.showTransactions,
                    browseNavController = businessNavController
                )
            }
        }

        // Sits after NavHost inside the provider, so it composes with the same controller and sees
        // the locals set above. It is tagged as the BUSINESS layer.
        BindWebNavigation(businessNavController, WebNavLayer.BUSINESS)
    }
}

/**
 * As a NavGraphBuilder extension, it can add these list routes to any graph. None of them declares
 * transitions, so they use the host's defaults. Only SourceList reads an argument from its route,
 * the sourceType.
 */
fun NavGraphBuilder.businessListDestinations() {
    composable<Routes.Product> { ProductScreen() }
    composable<Routes.Contact> { ContactScreen() }
    composable<Routes.SourceList> { SourceListScreen(it.toRoute<Routes.SourceList>().sourceType) }
    composable<Routes.Source> { SourceScreen() }
    composable<Routes.Account> { AccountScreen() }
    settingScreen(true)
    composable<Routes.ProjectScreen> { ProjectScreen() }
    composable<Routes.Membership> { MembershipScreen() }
}

/**
 * Takes the controller as a parameter instead of reading one from a composition local, and hands
 * it to both screens.
 */
fun NavGraphBuilder.openingBalanceDestinations(
    navController: NavHostController,
    selectedFinancialYear: FinancialYearItemResponse? = null,
) {
    composable<Routes.Balance> {
        // With no selected year, isReadOnly is null and BalanceScreen receives null. Otherwise it
        // is the negation of isOpeningBalanceEditable, so a year whose opening balance is editable
        // gives false.
        val isReadOnly = selectedFinancialYear?.let { !it.isOpeningBalanceEditable() }
        BalanceScreen(navController = navController, isReadOnly = isReadOnly)
    }
    // The same controller reaches the shareholder screen under its localBusinessNavController
    // parameter.
    composable<Routes.Shareholder> { ShareholderScreen(localBusinessNavController = navController) }
}
