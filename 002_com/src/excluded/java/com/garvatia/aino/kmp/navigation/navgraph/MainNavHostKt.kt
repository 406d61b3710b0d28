/*
 * Each operation screen is registered as a full navigation destination that slides in and out with
 * the shared dashboard transitions, and most also get a companion dialog destination. The dialogs
 * all share one DialogProperties instance, and most render CommonDialogFlowBox, telling it which
 * dialog is open by the string taken from the back stack entry. Destinations are keyed by the
 * Routes types given as type arguments, so navigating to one of those types opens the matching
 * screen here.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.garvatia.aino.kmp.navigation.Routes

// Registers the dashboard's operation screens and their dialogs on the navigation graph.
internal fun NavGraphBuilder.dashboardOperationDestinations() {
    // Dialogs ignore the platform's default width so they can fill the screen.
    val fullScreenDialogProps = DialogProperties(usePlatformDefaultWidth = false)

    // All the composable destinations below pass the same four dashboard transition lambdas, so
    // forward navigation and back-pops animate alike across operation screens; a new screen should
    // pass the same four lambdas to keep that consistent.
    composable<Routes.OperationProduct>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        ProductScreen()
    }
    // This dialog has no matching composable screen here and shows a dedicated invoice row detail
    // screen rather than the shared dialog flow box.
    dialog<Routes.InvoiceProductSelection>(
        properties = fullScreenDialogProps,
    ) {
        InvoiceRowDetailScreen()
    }
    // Unlike the other dialogs that render CommonDialogFlowBox, the product dialog uses its own
    // screen but still receives the route string derived from its back stack entry.
    dialog<Routes.DialogOperationProduct>(
        properties = fullScreenDialogProps,
    ) {
        // The route string is built from the entry at display time, so the screen learns which
        // dialog route opened it without a separate argument.
        DialogOperationScreen(
            routeName = it.toRouteString(),
        )
    }
    composable<Routes.OperationPrinter>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        PrinterScreen()
    }
    // The printer dialog takes no route information, since BluetoothDialogScreen is called without
    // arguments.
    dialog<Routes.DialogOperationPrinter>(
        properties = fullScreenDialogProps,
    ) {
        BluetoothDialogScreen()
    }
    composable<Routes.OperationContact>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        ContactScreen()
    }
    // From here on most dialog routes render CommonDialogFlowBox, and each differs only in the
    // route string it receives, so one composable serves many operation dialogs.
    dialog<Routes.DialogOperationContact>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationSource>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        // SourceScreen is the only screen here that receives its back stack entry directly, which
        // gives it access to that entry's route data and state.
        SourceScreen(it)
    }
    dialog<Routes.DialogOperationSource>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationAccount>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        AccountScreen()
    }
    // The entry is named explicitly here, but it is the same back stack entry the other dialogs
    // use as it.
    dialog<Routes.DialogOperationAccount>(
        properties = fullScreenDialogProps,
    ) { navBackStackEntry ->
        CommonDialogFlowBox(
            routeName = navBackStackEntry.toRouteString(),
        )
    }
    // The flow screen is registered without a companion dialog route.
    composable<Routes.OperationFlow>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        FlowScreen()
    }
    composable<Routes.OperationInvoice>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        InvoiceScreen()
    }
    // The invoice dialog uses the shared flow box, which is separate from the invoice row detail
    // dialog registered near the top.
    dialog<Routes.DialogOperationInvoice>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationReceive>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        ReceiveScreen()
    }
    dialog<Routes.DialogOperationReceive>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationPayment>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        PaymentScreen()
    }
    dialog<Routes.DialogOperationPayment>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationTransfer>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        TransferScreen()
    }
    dialog<Routes.DialogOperationTransfer>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationDocument>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        DocumentScreen()
    }
    dialog<Routes.DialogOperationDocument>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationBusiness>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        BusinessScreen()
    }
    dialog<Routes.DialogOperationBusiness>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationSalary>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        SalaryScreen()
    }
    dialog<Routes.DialogOperationSalary>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    // The project screen's dialog is registered after the membership screen, and registration
    // order does not pair them, since each destination is looked up by its own route type.
    composable<Routes.OperationProjectScreen>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        ProjectScreen()
    }
    // The membership screen has no dialog route of its own.
    composable<Routes.OperationMembership>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        MembershipScreen()
    }
    dialog<Routes.DialogOperationProjectScreen>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    composable<Routes.OperationGroupScreen>(
        enterTransition = { dashboardSlideEnterTransition() },
        exitTransition = { dashboardSlideExitTransition() },
        popEnterTransition = { dashboardPopEnterTransition() },
        popExitTransition = { dashboardPopExitTransition() },
    ) {
        GroupScreen()
    }
    dialog<Routes.DialogOperationGroupScreen>(
        properties = fullScreenDialogProps,
    ) {
        CommonDialogFlowBox(it.toRouteString())
    }
    // The balance route is registered as a dialog even though its type is not one of the
    // Dialog-prefixed routes, so navigating to it opens a full-width dialog over the current
    // screen without the slide transitions.
    dialog<Routes.OperationBalanceScreen>(
        properties = fullScreenDialogProps,
    ) {
        // BalanceScreen receives no route data, so whatever it shows does not come from this
        // entry's arguments.
        BalanceScreen()
    }
}
