/*
 * Maps navigation back stack entries to screens: each destination decodes its typed route from the
 * entry with toRoute, then passes that route's id to a screen. Operation destinations render
 * inside OperationWindowDestination, which also receives the route. Dialog destinations render
 * inside DialogRouteSurface. The printer and contact dialog variants flag their screen with
 * isDialogRoute. Destinations that need a controller read it from localMainNavController in the
 * current composition.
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

@Composable
private fun AnimatedContentScope.DocumentViewDestination(entry: NavBackStackEntry) {

    // toRoute deserializes the entry's arguments into Routes.DocumentView, so the entry must
    // belong to a destination registered with that route type.
    val route = entry.toRoute<Routes.DocumentView>()
     val mainController = localMainNavController.current

        DocumentViewScreen(
            documentId = route.documentId,
            navController = mainController
        )
}

@Composable
private fun AnimatedContentScope.OperationProductDestination(entry: NavBackStackEntry) {

    val route = entry.toRoute<Routes.OperationProduct>()

    OperationWindowDestination(route = route) {
        OperationProductScreen(
            operationId = route.productId
        )
    }
}

@Composable
private fun DialogProductDestination(entry: NavBackStackEntry) {

    val mainController = localMainNavController.current

    // The same main controller is passed as both navController and mainNavController, and
    // isNewItem is set to true.
    DialogRouteSurface {
        ProductScreen(
            navController = mainController,
            mainNavController = mainController,
            isNewItem = true
        )
    }
}

@Composable
private fun AnimatedContentScope.OperationPrinterDestination(entry: NavBackStackEntry) {

    val route = entry.toRoute<Routes.OperationPrinter>()

    OperationWindowDestination(route = route) {
        OperationPrinterScreen(
            printerId = route.printerId
        )
    }
}

@Composable
private fun DialogOperationPrinterDestination(entry: NavBackStackEntry) {

    val route = entry.toRoute<Routes.DialogOperationPrinter>()

    // This is the same printer screen as OperationPrinterDestination, but shown in a dialog
    // surface with isDialogRoute set to true instead of in the operation window.
    DialogRouteSurface {
        OperationPrinterScreen(
            printerId = route.printerId,
            isDialogRoute = true,
        )
    }
}

@Composable
private fun AnimatedContentScope.OperationContactDestination(entry: NavBackStackEntry) {

    val route = entry.toRoute<Routes.OperationContact>()

    OperationWindowDestination(route = route) {
        OperationContactScreen(
            contactId = route.contactId
        )
    }
}

@Composable
private fun DialogOperationContactDestination(entry: NavBackStackEntry) {

    val route = entry.toRoute<Routes.DialogOperationContact>()

    DialogRouteSurface {
        OperationContactScreen(
            contactId = route.contactId,
            isDialogRoute = true,
        )
    }
}

@Composable
private fun OperationSourceContent(operationSource: Routes.OperationSource) {
    // The route carries the source type as its enum name
    val type = operationSource.sourceType?.let { SourceType.valueOf(it) }
    OperationSourceScreen(operationSource.sourceId, type)
}
