package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.openOperationRoute

// Builds the printer settings screen: it reads the navigation controllers and the operation launcher from
// composition locals, remembers the callbacks for going back, opening the printer operation and selecting
// a printer, and then draws the content.
@Composable
fun PrinterSettingsScreen() {
    val businessNav = LocalBusinessNavController.current
    val mainNav = LocalMainNavController.current
    val launcher = LocalOperationWindowLauncher.current
    val store = rememberDevicePrinterStore()

    // navigateUp returns a Boolean, so the trailing Unit makes this a () -> Unit callback. Keying
    // on businessNav keeps the closure from holding an old controller.
    val handleBack = remember(businessNav) { { businessNav.navigateUp(); Unit } }
    val handleOpenPrinter = remember(launcher, mainNav) {
        {
            openOperationRoute(Routes.OperationPrinter(), launcher) {
                mainNav.navigate(it)
            }
            // Makes the lambda return Unit whatever openOperationRoute returns.
            Unit
        }
    }
    // Keyed like handleOpenPrinter, so a new launcher or main controller rebuilds the callback.
    val handleSelected = remember(launcher, mainNav) {
        { id: String ->
            openOperationRoute(Routes.OperationPrinterDetail(id), launcher) {
                mainNav.navigate(it)
            }
        }
    }

    PrinterSettingsContent(store, handleBack, handleOpenPrinter, handleSelected)
}
