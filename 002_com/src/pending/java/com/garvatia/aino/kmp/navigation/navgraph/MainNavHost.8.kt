package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.screen.dashboard.product.OperationProductScreen

/**
 * Registers the dashboard nested graph. The lock callback and passcode flag are only passed to the
 * dashboard screen.
 */
fun NavGraphBuilder.dashboardGraph(
    navController: NavHostController,
    onManualLock: () -> Unit,
    isPasscodeEnabled: Boolean
) {
    // Navigating to DashboardGraph opens Dashboard, its start destination.
    navigation<Routes.DashboardGraph>(
        startDestination = Routes.Dashboard
    ) {
        // Pop uses the same enter and exit animations as forward navigation, so going back looks
        // like going forward.
        composable<Routes.Dashboard>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            DashboardScreen(onManualLock = { onManualLock() }, isPasscodeEnabled)
        }
        // These helpers add their destinations inside this nested graph, so those routes belong to
        // DashboardGraph.
        dashboardOperationDestinations()
        openingBalanceDestinations(navController)
        composable<Routes.Product>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            ProductScreen()
        }
        composable<Routes.ProductView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            // toRoute rebuilds the typed route from the back stack entry's arguments. Each view
            // below reads its ids this way.
            val args = it.toRoute<Routes.ProductView>()
            ProductViewScreen(
                v = args.id,
                productName = args.productName,
                operation = args.operation
            )
        }
        composable<Routes.ContactView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            val args = it.toRoute<Routes.ContactView>()
            ContactViewScreen(
                v = args.id, contactName = args.fullName,
                onCloseNavigation = {

                }
            )
        }
        composable<Routes.SourceView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            val args = it.toRoute<Routes.SourceView>()
            SourceViewScreen(
                v = args.id,
            )
        }
        composable<Routes.InvoiceView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            val args = it.toRoute<Routes.InvoiceView>()
            InvoiceViewScreen(
                type = args.type,
                typeOrdinal = args.typeOrdinal,
                id = args.id,
                operation = args.operation
            )
        }
        composable<Routes.CashFlowView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            val args = it.toRoute<Routes.CashFlowView>()
            CashFlowViewScreen(
                v = args.id,
            )
        }
        composable<Routes.ChequeView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            val args = it.toRoute<Routes.ChequeView>()
            ChequeViewScreen(
                chequeId = args.id,
                sourceId = args.sourceId,
            )
        }
        // No transitions are passed here, so this destination uses the NavHost defaults instead of
        // the shared pair its siblings set.
        composable<Routes.SalaryView> {
            val args = it.toRoute<Routes.SalaryView>()
            SalaryViewScreen(id = args.id)
        }
        composable<Routes.TransferView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            val args = it.toRoute<Routes.TransferView>()
            TransferViewScreen(id= args.id)
        }
        composable<Routes.DocumentView>(
            enterTransition = { enterTransition },
            exitTransition = { exitTransition },
            popExitTransition = { exitTransition },
            popEnterTransition = { enterTransition }
        ) {
            // Unlike its siblings, this destination reads no route arguments.
            DocumentViewScreen()
        }
    }
}

private fun NavGraphBuilder.dashboardOperationDestinations() {
        // This dialog animates only on its own entry and exit. Its exit and pop-enter are None, so
        // pushing another screen over it and coming back leave it still.
        composable<Routes.DialogOperationProduct>(
            enterTransition = {
                enterTransition
            },
            exitTransition = {
                ExitTransition.None
            },
            popEnterTransition = {
                EnterTransition.None
            },
            popExitTransition = {
                exitTransition

            }
        ) {
            val args = it.toRoute<Routes.DialogOperationProduct>()
            // A missing or unknown product type falls back to ALL.
            val type = args.productType?.let {
                // valueOf throws IllegalArgumentException for a name that is not a constant, so
                // runCatching turns that into null and the ALL fallback applies.
                runCatching {
                    DropdownProductType.valueOf(it)
                }.getOrNull()
            } ?: DropdownProductType.ALL
            OperationProductScreen(
                productId = args.productId,
                isInform = true,
                dropDownType = type,
            )

        }
    }
