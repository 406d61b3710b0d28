/*
 * Each function turns a navigation back-stack entry into a screen: it decodes the entry's typed
 * route with toRoute, takes the id from it and hands that id to the matching screen. Window
 * destinations pass the decoded route to OperationWindowDestination with the screen as content.
 * Dialog destinations wrap the screen in DialogRouteSurface and set isDialog to true. The main
 * navigation controller comes from the localMainNavController composition local.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.content.OperationContactScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.OperationProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.OperationSourceScreen
import com.garvatia.aino.printing.OperationPrinterScreen

// Composable route destinations of MainNavHost for documents, products, printers,
// contacts and sources, built on OperationWindowDestination and DialogRouteSurface.

@Composable
private fun DocumentViewDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // toRoute decodes the entry's arguments into the given route type, so the entry is expected to
    // carry DocumentView arguments; this screen is shown without a window or dialog wrapper.
    val args = backStackEntry.toRoute<Routes.DocumentView>()
    val nav = localMainNavController.current
    DocumentViewScreen(documentId = args.documentId, windowNavController = nav)
}

@Composable
private fun OperationProductDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val args = backStackEntry.toRoute<Routes.OperationProduct>()
    // The whole decoded route object, not only its id, goes to OperationWindowDestination, and the
    // screen is the trailing content lambda.
    OperationWindowDestination(args) {
        OperationProductScreen(productId = args.productId)
    }
}

@Composable
private fun ProductDialogDestination(backStackEntry: NavBackStackEntry) {
    val nav = localMainNavController.current
    DialogRouteSurface {
        // No route arguments are read here; the one controller from the composition local is
        // passed as both popNavController and mainNavController.
        ProductScreen(popNavController = nav, mainNavController = nav, isDialog = true)
    }
}

@Composable
private fun OperationPrinterDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val args = backStackEntry.toRoute<Routes.OperationPrinter>()
    OperationWindowDestination(args) {
        OperationPrinterScreen(printerId = args.printerId)
    }
}

@Composable
private fun DialogOperationPrinterDestination(backStackEntry: NavBackStackEntry) {
    // Uses the same printer screen as the window destination, but reads the id from the dialog
    // route type.
    val args = backStackEntry.toRoute<Routes.DialogOperationPrinter>()
    DialogRouteSurface {
        OperationPrinterScreen(printerId = args.printerId, isDialog = true)
    }
}

@Composable
private fun OperationContactDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    val args = backStackEntry.toRoute<Routes.OperationContact>()
    OperationWindowDestination(args) {
        OperationContactScreen(contactId = args.contactId)
    }
}

@Composable
private fun DialogOperationContactDestination(backStackEntry: NavBackStackEntry) {
    val args = backStackEntry.toRoute<Routes.DialogOperationContact>()
    DialogRouteSurface {
        OperationContactScreen(contactId = args.contactId, isDialog = true)
    }
}

/**
 * sourceType arrives as an optional string: null stays null, otherwise SourceType.valueOf maps it
 * to the enum constant with exactly that name and throws IllegalArgumentException when none
 * matches.
 */
@Composable
private fun OperationSourceContent(args: Routes.OperationSource) {
    OperationSourceScreen(
        sourceId = args.sourceId,
        sourceType = args.sourceType?.let { SourceType.valueOf(it) },
    )
}
