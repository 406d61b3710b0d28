/*
 * Registers navigation destinations on a NavGraphBuilder: the dashboard operation routes, the
 * business screen and the setting screen. Each operation destination decodes its typed route with
 * toRoute and wraps its screen in DialogRouteSurface. It then maps the screen's callbacks onto
 * dismissDialog, completeDialog or navigateClearTop toward another route. Most are full composable
 * destinations sharing one transition set, while DialogCreateCheckoutName and
 * DialogOperationProduct use dialog instead. The business screen watches
 * WebNavigationCoordinator's pending request to choose between a blank background and
 * BusinessScreen.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.WebNavigationCoordinator
import com.garvatia.aino.kmp.ui.screen.business.BusinessScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.SettingScreen
import kotlin.reflect.KType

/**
 * navTypeMap is passed as typeMap so route fields of custom types can be rebuilt from the back
 * stack entry. Each composable destination animates in with enterTransition and out on pop with
 * exitTransition. It uses no animation when another destination covers it or when it is uncovered
 * again.
 */
internal fun NavGraphBuilder.dashboardOperationDestinations(navTypeMap: Map<KType, NavType<*>>) {
    // The route's scenarioKey is turned into a scenario with toAddProductScenario before reaching
    // the screen, and both close and back simply dismiss the dialog.
    composable<Routes.DialogAddProduct>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogAddProduct>()
        DialogRouteSurface {
            AddProductScreen(
                scenario = args.scenarioKey.toAddProductScenario(),
                businessId = args.businessId,
                onCloseApp = { backStackEntry.dismissDialog() },
                onBackClick = { backStackEntry.dismissDialog() },
                onUpdateScreenBottomBar = { visible, content -> },
                onEmptyItemClick = {},
                onProductClick = {},
                onAddProduct = {}
            )
        }
    }
    // Cancelling dismisses without a value, while finishing hands the resulting customer to
    // completeDialog. This split lets a caller tell an aborted add apart from a completed one.
    composable<Routes.DialogAddCustomer>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogAddCustomer>()
        DialogRouteSurface {
            AddCustomerRoute(
                customerId = args.customerId,
                initialBarcode = args.initialBarcode,
                onCancel = {
                    backStackEntry.dismissDialog()
                },
                onFinished = { customer ->
                    backStackEntry.completeDialog(customer)
                }
            )
        }
    }
    // Follows the same cancel and finish split as the customer dialog, but the finished value is
    // the chosen customer group. The route supplies both the customer and its current group id.
    composable<Routes.DialogAddCustomerGroup>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogAddCustomerGroup>()
        DialogRouteSurface {
            AddCustomerGroupRoute(
                customerId = args.customerId,
                currentCustomerGroupId = args.currentCustomerGroupId,
                onCancel = {
                    backStackEntry.dismissDialog()
                },
                onFinished = { customerGroup ->
                    backStackEntry.completeDialog(customerGroup)
                }
            )
        }
    }
    // Only cancel is wired to navigation here; the screen receives just the customer id from the
    // route.
    composable<Routes.DialogAddCustomerLabel>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogAddCustomerLabel>()
        DialogRouteSurface {
            AddCustomerLabelScreen(
                customerId = args.customerId,
                onAddLabel = {},
                onContinue = {},
                onCancel = { backStackEntry.dismissDialog() }
            )
        }
    }
    // notificationCount comes from the route arguments, so the count shown is the value captured
    // when the popup was opened.
    composable<Routes.DialogCustomerListPopup>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogCustomerListPopup>()
        DialogRouteSurface {
            CustomerListScreen(
                notificationCount = args.notificationCount,
                onBack = {
                    backStackEntry.dismissDialog()
                },
                onAddCustomer = {}
            )
        }
    }
    // Closing the checkout popup dismisses it through the back stack entry.
    composable<Routes.DialogCreateCheckoutPopup>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogCreateCheckoutPopup>()
        DialogRouteSurface {
            CreateCheckoutScreen(
                onClose = {
                    backStackEntry.dismissDialog()
                }
            )
        }
    }
    // Registered as a dialog with no typeMap, so it gets no transition lambdas, and its route
    // fields must be decodable with the default navigation types.
    dialog<Routes.DialogCreateCheckoutName> { backStackEntry ->
        val navGraphBuilder = this@dashboardOperationDestinations
        val args = backStackEntry.toRoute<Routes.DialogCreateCheckoutName>()
        DialogRouteSurface {
            // Continue ignores both values the screen reports and moves to DialogTypeScreen with a
            // clear-top navigation. It carries along the isBookmark flag read from this route.
            NameTransactionScreen(
                onBack = {
                    backStackEntry.dismissDialog()
                },
                onContinue = { _, _ ->
                    navGraphBuilder.navigateClearTop(
                        Routes.DialogTypeScreen(args.isBookmark)
                    )
                },
                onCancel = {
                    backStackEntry.dismissDialog()
                }
            )
        }
    }
    // Both going back and picking a transaction type end here by dismissing the dialog; the chosen
    // type's two values are not forwarded.
    composable<Routes.DialogTypeScreen>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.DialogTypeScreen>()
        DialogRouteSurface {
            TypeOfTransactionScreen(
                onBack = {
                    backStackEntry.dismissDialog()
                },
                onClose = {},
                onTypeTransactionClick = { _, _ ->
                    backStackEntry.dismissDialog()
                }
            )
        }
    }
    // The navGraphBuilder label points the callbacks at this graph's navigateClearTop rather than
    // anything in the dialog's content scope.
    dialog<Routes.DialogOperationProduct>(
        typeMap = navTypeMap
    ) { backStackEntry ->
        val navGraphBuilder = this@dashboardOperationDestinations
        val args = backStackEntry.toRoute<Routes.DialogOperationProduct>()
        DialogRouteSurface {
            // Add customer forwards the callback's argument as the businessId of the new route,
            // and add product opens DialogAddProduct with its default arguments. The shop browser
            // link leaves this graph and asks WebNavigationCoordinator to open the ShopSetting
            // module for the route's business. Back returns to DialogBusiness.
            OperationProductScreen(
                showBackButton = args.showBack,
                businessId = args.businessId,
                onAddCustomer = {
                    navGraphBuilder.navigateClearTop(
                        Routes.DialogAddCustomer(businessId = it)
                    )
                },
                onAddProduct = {
                    navGraphBuilder.navigateClearTop(
                        Routes.DialogAddProduct()
                    )
                },
                onShopWebBrowser = {
                    WebNavigationCoordinator.openModule<SettingsRoute.ShopSetting>(
                        businessId = args.businessId
                    )
                },
                onBack = {
                    navGraphBuilder.navigateClearTop(Routes.DialogBusiness)
                }
            )
        }
    }
    // Both exits use navigateClearTop. Create checkout goes to the checkout popup and back returns
    // to the business destination.
    composable<Routes.DialogSellingManagement>(
        typeMap = navTypeMap,
        enterTransition = { enterTransition },
        exitTransition = { ExitTransition.None },
        popEnterTransition = { EnterTransition.None },
        popExitTransition = { exitTransition }
    ) { backStackEntry ->
        val navGraphBuilder = this@dashboardOperationDestinations
        val args = backStackEntry.toRoute<Routes.DialogSellingManagement>()
        DialogRouteSurface {
            PosSellingManagementScreen(
                onCreateCheckout = {
                    navGraphBuilder.navigateClearTop(Routes.DialogCreateCheckoutPopup)
                },
                onBack = {
                    navGraphBuilder.navigateClearTop(Routes.DialogBusiness)
                }
            )
        }
    }
}

/**
 * The two parameters are fixed when the graph is built and passed through unchanged to
 * BusinessScreen.
 */
internal fun NavGraphBuilder.businessScreen(
    isOptionalUpdateAvailable: Boolean,
    onOptionalUpdateClick: () -> Unit
) {
    composable<Routes.DialogBusiness> {
        // collectAsState makes this destination recompose whenever the coordinator publishes or
        // clears a request.
        val pendingRequest by WebNavigationCoordinator.request.collectAsState()
        // A pending deep link that targets a business is still being resolved; show a blank background meanwhile.
        val isResolvingBusinessDeepLink = pendingRequest?.let { request ->
            request.plan.requiresBusinessContext && request.businessId != null
        } == true
        // A request whose plan requires business context and carries businessId "b1" gives true
        // and the blank Box. The same request with a null businessId gives false, and no request
        // makes the let return null, which also compares false. Both false cases show
        // BusinessScreen.
        if (isResolvingBusinessDeepLink) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
            )
        } else {
            BusinessScreen(
                isOptionalUpdateAvailable = isOptionalUpdateAvailable,
                onOptionalUpdateClick = onOptionalUpdateClick
            )
        }
    }
}

/**
 * showBackButton is captured when the graph is built, so every visit to DialogSetting uses the
 * same value; no route arguments are read.
 */
internal fun NavGraphBuilder.settingScreen(showBackButton: Boolean) {
    composable<Routes.DialogSetting> {
        SettingScreen(
            showBackButton = showBackButton
        )
    }
}
