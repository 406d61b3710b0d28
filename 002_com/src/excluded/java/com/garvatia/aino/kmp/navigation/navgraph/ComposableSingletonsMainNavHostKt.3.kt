/*
 * Builds the navigation destinations for the operation routes: each entry function decodes a typed
 * route from its NavBackStackEntry with toRoute and passes the decoded arguments to a content
 * function inside a wrapper. Full-window routes are AnimatedContentScope extensions and go through
 * OperationWindowDestination, which also receives the arguments. Dialog routes go through
 * DialogRouteSurface. Content functions only map route fields onto screen parameters, so no screen
 * ever sees the back stack entry.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.account.OperationAccountScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.OperationInvoiceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.OperationSourceScreen

// Composable entries for the operation and dialog routes and their screen content.
object ComposableSingletonsMainNavHostKt {
    /**
     * The AnimatedContentScope receiver is the scope OperationWindowDestination is called in; the
     * dialog entries have no receiver.
     */
    @Composable
    private fun AnimatedContentScope.operationSourceEntry(entry: NavBackStackEntry) {
        // toRoute reads the entry's arguments into the route class, so the type parameter must
        // match the route this destination is registered under.
        val args = entry.toRoute<Routes.OperationSource>()
        OperationWindowDestination(args) { operationSourceContent(args) }
    }

    /**
     * A null sourceType reaches the screen as a null operationType, while a name that matches no
     * SourceType constant makes valueOf throw IllegalArgumentException.
     */
    @Composable
    private fun dialogOperationSourceContent(args: Routes.DialogOperationSource) {
        // The route carries the source type by its enum name.
        val sourceType = args.sourceType?.let { SourceType.valueOf(it) }
        OperationSourceScreen(
            sourceId = args.sourceId,
            operationType = sourceType,
            isDialog = true,
        )
    }

    @Composable
    private fun dialogOperationSourceEntry(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationSource>()
        // DialogRouteSurface takes no arguments, so the decoded route reaches the content only
        // through the lambda's capture.
        DialogRouteSurface { dialogOperationSourceContent(args) }
    }

    @Composable
    private fun operationAccountContent(args: Routes.OperationAccount) {
        OperationAccountScreen(args.accountId)
    }

    @Composable
    private fun AnimatedContentScope.operationAccountEntry(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.OperationAccount>()
        OperationWindowDestination(args) { operationAccountContent(args) }
    }

    @Composable
    private fun dialogOperationAccountContent(args: Routes.DialogOperationAccount) {
        // This is the same screen as the window route, but here isDialog is set to true.
        OperationAccountScreen(
            accountId = args.accountId,
            isDialog = true,
        )
    }

    @Composable
    private fun dialogOperationAccountEntry(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationAccount>()
        DialogRouteSurface { dialogOperationAccountContent(args) }
    }

    @Composable
    private fun operationFlowContent(args: Routes.OperationFlow) {
        // The flow route opens a nested host rather than a single screen, and the whole route
        // object is passed through.
        OperationFlowNavHost(args = args)
    }

    @Composable
    private fun AnimatedContentScope.operationFlowEntry(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.OperationFlow>()
        OperationWindowDestination(args) { operationFlowContent(args) }
    }

    @Composable
    private fun operationInvoiceContent(args: Routes.OperationInvoice) {
        // All five route fields are forwarded by name, so a field added to Routes.OperationInvoice
        // needs a matching argument here.
        OperationInvoiceScreen(
            invoiceId = args.invoiceId,
            copyFromInvoiceId = args.copyFromInvoiceId,
            copyInvoiceType = args.copyInvoiceType,
            initialInvoiceType = args.initialInvoiceType,
            returnFromInvoiceId = args.returnFromInvoiceId,
        )
    }

    @Composable
    private fun AnimatedContentScope.operationInvoiceEntry(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.OperationInvoice>()
        OperationWindowDestination(args) { operationInvoiceContent(args) }
    }

    @Composable
    private fun dialogOperationInvoiceContent(args: Routes.DialogOperationInvoice) {
        // Only invoiceId is passed, with no isDialog flag, so every other parameter takes the
        // screen's default.
        OperationInvoiceScreen(
            invoiceId = args.invoiceId,
        )
    }

    @Composable
    private fun dialogOperationInvoiceEntry(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationInvoice>()
        DialogRouteSurface { dialogOperationInvoiceContent(args) }
    }

    @Composable
    private fun operationReceiveContent(args: Routes.OperationReceive) {
        // direction is fixed to RECEIVE rather than read from the route, and the route's type
        // field becomes cashFlowType.
        OperationCashFlowScreen(
            direction = CashFlowDirection.RECEIVE,
            cashFlowId = args.cashFlowId,
            copyFromCashFlowId = args.copyFromCashFlowId,
            invoiceId = args.invoiceId,
            cashFlowType = args.type,
        )
    }
}
