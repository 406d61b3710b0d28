/*
 * Registers the operation screens in the navigation graph, each route type paired with a
 * full-screen variant and a dialog variant. Each destination decodes its typed route from the back
 * stack entry and passes the route's fields to the screen. Full-screen variants wrap the screen in
 * OperationWindowDestination, which also receives the route. Dialog variants wrap it in
 * DialogRouteSurface, which receives no route.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.OperationDocumentScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.transfer.OperationTransferScreen

/**
 * Any call to navigate with one of these route types resolves to the matching destination here,
 * keyed by the route class.
 */
internal fun NavGraphBuilder.mainNavGraph(navController: NavHostController) {
    // composable registers a full destination whose route is identified by the serializable type
    // parameter, so each route class can appear only once in the graph.
    composable<Routes.OperationReceive> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.OperationReceive>()
        OperationWindowDestination(route) {
            OperationCashFlowScreen(
                transactionType = CashFlowDirection.RECEIVE,
                cashFlowId = route.cashFlowId,
                copyFromCashFlowId = route.copyFromCashFlowId,
                selectedInvoiceId = route.invoiceId,
                invoiceType = route.type,
            )
        }
    }

    // dialog shows the same screen in a dialog window instead of replacing the current
    // destination.
    dialog<Routes.DialogOperationReceive> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.DialogOperationReceive>()
        DialogRouteSurface {
            OperationCashFlowScreen(
                transactionType = CashFlowDirection.RECEIVE,
                cashFlowId = route.cashFlowId,
                copyFromCashFlowId = route.copyFromCashFlowId,
                selectedInvoiceId = route.invoiceId,
                invoiceType = route.type,
            )
        }
    }

    // Payment reuses the cash flow screen and differs from receive only in the CashFlowDirection
    // passed.
    composable<Routes.OperationPayment> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.OperationPayment>()
        OperationWindowDestination(route) {
            OperationCashFlowScreen(
                transactionType = CashFlowDirection.PAYMENT,
                cashFlowId = route.cashFlowId,
                copyFromCashFlowId = route.copyFromCashFlowId,
                selectedInvoiceId = route.invoiceId,
                invoiceType = route.type,
            )
        }
    }

    // Same as the full-screen payment destination, but hosted in a dialog surface.
    dialog<Routes.DialogOperationPayment> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.DialogOperationPayment>()
        DialogRouteSurface {
            OperationCashFlowScreen(
                transactionType = CashFlowDirection.PAYMENT,
                cashFlowId = route.cashFlowId,
                copyFromCashFlowId = route.copyFromCashFlowId,
                selectedInvoiceId = route.invoiceId,
                invoiceType = route.type,
            )
        }
    }

    // Transfers need only the transfer id, so no copy or invoice fields are passed.
    composable<Routes.OperationTransfer> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.OperationTransfer>()
        OperationWindowDestination(route) {
            OperationTransferScreen(
                transferId = route.transferId,
            )
        }
    }

    // Dialog counterpart of the transfer destination, passing the same single id.
    dialog<Routes.DialogOperationTransfer> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.DialogOperationTransfer>()
        DialogRouteSurface {
            OperationTransferScreen(
                transferId = route.transferId,
            )
        }
    }

    // The document screen gets both the document id and the id of a document to copy from.
    composable<Routes.OperationDocument> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.OperationDocument>()
        OperationWindowDestination(route) {
            OperationDocumentScreen(
                documentId = route.documentId,
                copyFromDocumentId = route.copyFromDocumentId,
            )
        }
    }

    // This dialog variant passes only documentId to the document screen.
    dialog<Routes.DialogOperationDocument> { backStackEntry ->
        val route = backStackEntry.toRoute<Routes.DialogOperationDocument>()
        DialogRouteSurface {
            OperationDocumentScreen(
                documentId = route.documentId,
            )
        }
    }
}
