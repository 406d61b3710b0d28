/*
 * Maps navigation back-stack entries for receive, payment, transfer and document operations to
 * their screens, each in two forms. Window variants are AnimatedContentScope extensions: they
 * decode their Routes type and pass it to OperationWindowDestination, with the screen as trailing
 * content. Dialog variants decode a Dialog route type and wrap the screen in DialogRouteSurface.
 * Each function reads its arguments only from the entry it is given and keeps no state between
 * calls.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.OperationDocumentScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.OperationTransferScreen

// Navigation entry builders and dialog content for the operation screens
// (receive, payment, transfer, document).
@Suppress("FunctionName")
internal object ComposableSingletonsMainNavHost {
    // ── Route: Operations (Financial Operations) ──────────────

    @Composable
    fun AnimatedContentScope.OperationReceiveRoute(entry: NavBackStackEntry) {
        // toRoute rebuilds the typed route object from the entry's saved arguments, so the type
        // named here must match the route the entry was registered under.
        val args = entry.toRoute<Routes.OperationReceive>()
        OperationWindowDestination(args = args) {
            // The receive window route goes through OperationReceiveContent rather than calling
            // OperationCashFlowScreen directly, as its dialog counterpart does.
            OperationReceiveContent(args)
        }
    }

    @Composable
    fun DialogOperationReceiveRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationReceive>()
        DialogRouteSurface {
            // This is the same screen the payment routes use; only the RECEIVE direction
            // distinguishes this call from theirs.
            OperationCashFlowScreen(
                direction = CashFlowDirection.RECEIVE,
                cashFlowId = args.cashFlowId,
                copyFromCashFlowId = args.copyFromCashFlowId,
                invoiceId = args.invoiceId,
                typeItem = args.type,
            )
        }
    }

    @Composable
    fun AnimatedContentScope.OperationPaymentRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.OperationPayment>()
        OperationWindowDestination(args = args) {
            // cashFlowId, copyFromCashFlowId, invoiceId and type are forwarded unchanged from the
            // route arguments to the screen.
            OperationCashFlowScreen(
                direction = CashFlowDirection.PAYMENT,
                cashFlowId = args.cashFlowId,
                copyFromCashFlowId = args.copyFromCashFlowId,
                invoiceId = args.invoiceId,
                typeItem = args.type,
            )
        }
    }

    @Composable
    fun DialogOperationPaymentRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationPayment>()
        DialogRouteSurface {
            OperationCashFlowScreen(
                direction = CashFlowDirection.PAYMENT,
                cashFlowId = args.cashFlowId,
                copyFromCashFlowId = args.copyFromCashFlowId,
                invoiceId = args.invoiceId,
                typeItem = args.type,
            )
        }
    }

    @Composable
    fun AnimatedContentScope.OperationTransferRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.OperationTransfer>()
        OperationWindowDestination(args = args) {
            // Transfers take only an id, in both the window and the dialog form.
            OperationTransferScreen(transferId = args.transferId)
        }
    }

    @Composable
    fun DialogOperationTransferRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationTransfer>()
        DialogRouteSurface {
            OperationTransferScreen(transferId = args.transferId)
        }
    }

    @Composable
    fun AnimatedContentScope.OperationDocumentRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.OperationDocument>()
        OperationWindowDestination(args = args) {
            OperationDocumentScreen(
                documentId = args.documentId,
                copyFromDocumentId = args.copyFromDocumentId,
            )
        }
    }

    @Composable
    fun DialogOperationDocumentRoute(entry: NavBackStackEntry) {
        val args = entry.toRoute<Routes.DialogOperationDocument>()
        DialogRouteSurface {
            // Only documentId is forwarded here, while the window route also passes
            // copyFromDocumentId, so a copy source reaches the screen only through
            // OperationDocument.
            OperationDocumentScreen(documentId = args.documentId)
        }
    }
}
