/*
 * Hosts a nested navigation graph whose start screen lists printer settings and whose second
 * screen operates on one printer, either a new one or an existing one picked by id. Add and edit
 * clicks both go through openOperationRoute with the current operation window launcher and a
 * lambda that navigates this host's own controller. The same store reaches both screens, and the
 * transport is passed only to the operation screen.
 */
package com.garvatia.aino.printing

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.navigation.navgraph.enterTransition
import com.garvatia.aino.kmp.navigation.navgraph.exitTransition
import com.garvatia.aino.kmp.navigation.openOperationRoute

@Composable
internal fun PrinterManagerNavHost(
    store: DevicePrinterStore,
    transport: PrinterTransport,
    onClose: () -> Unit,
) {
    val nav = rememberNavController()
    val launcher = LocalOperationWindowLauncher.current
    // Providing this host's controller as LocalMainNavController means screens below that read it
    // navigate this nested graph rather than any outer one.
    CompositionLocalProvider(LocalMainNavController provides nav) {
        NavHost(nav, startDestination = Routes.PrinterSetting) {
            composable<Routes.PrinterSetting> {
                PrinterSettingsContent(
                    store = store,
                    onBackClick = onClose,
                    onAddPrinterClick = {
                        openOperationRoute(Routes.OperationPrinter(), launcher) { nav.navigate(it) }
                    },
                    onEditPrinterClick = { id ->
                        openOperationRoute(Routes.OperationPrinter(printerId = id), launcher) {
                            nav.navigate(it)
                        }
                    },
                )
            }
            // Only this screen's arrival and its removal by pop animate. Leaving it for another
            // destination, or coming back to it by pop, switches without animation.
            composable<Routes.OperationPrinter>(
                enterTransition = { enterTransition },
                exitTransition = { ExitTransition.None },
                popEnterTransition = { EnterTransition.None },
                popExitTransition = { exitTransition },
            ) { entry ->
                val route: Routes.OperationPrinter = entry.toRoute()
                // printerId comes from the route, so it holds the edited printer's id only when
                // the edit click opened the screen. The add click builds the route without an id.
                OperationPrinterScreen(printerId = route.printerId, store = store, transport = transport)
            }
        }
    }
}
