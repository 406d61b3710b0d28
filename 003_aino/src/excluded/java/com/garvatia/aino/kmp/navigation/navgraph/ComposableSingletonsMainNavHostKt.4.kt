/*
 * Turns navigation back stack entries into screens for the main nav host's operation destinations.
 * For each route, an outer function decodes the entry's arguments with toRoute and wraps the
 * content in one of two containers. Window routes use OperationWindowDestination and run inside an
 * AnimatedContentScope. Dialog routes use DialogRouteSurface. An inner function then maps the
 * decoded route fields onto the parameters of the matching screen.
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

// Composable lambda wrappers for the main nav host's operation window and dialog destinations.
@Suppress("RedundantVisibilityModifier")
object `ComposableSingletons$MainNavHostKt` {

    /**
     * Window destinations take an AnimatedContentScope receiver, and the dialog destinations below
     * do not.
     */
    @Composable
    private fun AnimatedContentScope.lambda_1324963103_lambda_0(it: NavBackStackEntry) {
        // The single decoded args value goes both to OperationWindowDestination and into the
        // content lambda, so the wrapper and the screen see the same route values.
        val args = it.toRoute<Routes.OperationSource>()
        OperationWindowDestination(args) {
            lambda_1324963103_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_1815726843_lambda_0_0(
        args: Routes.DialogOperationSource
    ) {
        OperationSourceScreen(
            sourceId = args.sourceId,
            sourceType = args.sourceType?.let { SourceType.valueOf(it) },
            isOperationMode = true
        )
    }

    @Composable
    private fun lambda_1815726843_lambda_0(it: NavBackStackEntry) {
        val args = it.toRoute<Routes.DialogOperationSource>()
        // Dialog routes are wrapped in DialogRouteSurface instead of the window container.
        DialogRouteSurface {
            lambda_1815726843_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_894046302_lambda_0_0(args: Routes.OperationAccount) {
        OperationAccountScreen(args.accountId)
    }

    @Composable
    private fun AnimatedContentScope.lambda_894046302_lambda_0(it: NavBackStackEntry) {
        val args = it.toRoute<Routes.OperationAccount>()
        OperationWindowDestination(args) {
            lambda_894046302_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_1384810042_lambda_0_0(args: Routes.DialogOperationAccount) {
        // This is the same screen as the window route above, called with isDialog set to true.
        OperationAccountScreen(args.accountId, isDialog = true)
    }

    @Composable
    private fun lambda_1384810042_lambda_0(it: NavBackStackEntry) {
        val args = it.toRoute<Routes.DialogOperationAccount>()
        DialogRouteSurface {
            lambda_1384810042_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_463129501_lambda_0_0(args: Routes.OperationFlow) {
        // This route hands all of its args to a nested nav host rather than to a single screen.
        OperationFlowNavHost(args)
    }

    @Composable
    private fun AnimatedContentScope.lambda_463129501_lambda_0(it: NavBackStackEntry) {
        val args = it.toRoute<Routes.OperationFlow>()
        OperationWindowDestination(args) {
            lambda_463129501_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_32212700_lambda_0_0(args: Routes.OperationInvoice) {
        // These arguments are positional, so their order must follow OperationInvoiceScreen's
        // parameter order.
        OperationInvoiceScreen(
            args.invoiceId,
            args.copyFromInvoiceId,
            args.copyInvoiceType,
            args.initialInvoiceType,
            args.returnFromInvoiceId
        )
    }

    @Composable
    private fun AnimatedContentScope.lambda_32212700_lambda_0(it: NavBackStackEntry) {
        val args = it.toRoute<Routes.OperationInvoice>()
        OperationWindowDestination(args) {
            lambda_32212700_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_953893241_lambda_0_0(args: Routes.DialogOperationInvoice) {
        // The dialog variant passes only invoiceId, so the copy, type and return parameters take
        // whatever the screen uses when they are omitted.
        OperationInvoiceScreen(args.invoiceId)
    }

    @Composable
    private fun lambda_953893241_lambda_0(it: NavBackStackEntry) {
        val args = it.toRoute<Routes.DialogOperationInvoice>()
        DialogRouteSurface {
            lambda_953893241_lambda_0_0(args)
        }
    }

    @Composable
    private fun lambda_398704101_lambda_0_0(args: Routes.OperationReceive) {
        // The direction is fixed to RECEIVE by this route, and the rest of the arguments are
        // passed by position.
        OperationCashFlowScreen(
            CashFlowDirection.RECEIVE,
            args.cashFlowId,
            args.copyFromCashFlowId,
            args.invoiceId,
            args.type
        )
    }
}
