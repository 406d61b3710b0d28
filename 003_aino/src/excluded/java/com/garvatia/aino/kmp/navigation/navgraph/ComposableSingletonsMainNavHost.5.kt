/*
 * Turns navigation back stack entries into screen content for the main host. The group and balance
 * entries decode typed route arguments with toRoute, then wrap their screen in
 * OperationWindowDestination, which also receives the decoded arguments, or in DialogRouteSurface;
 * the balance entry nests both. The remaining entries take no arguments and only call their
 * screen, leaving the entry and the AnimatedContentScope receiver unused.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.notifications.NotificationSettingsScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.OperationBalanceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.financial.CloseFinancialYearScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.groups.OperationGroupScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.AppearanceSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.FinancialSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.PrintSettingScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.SecurityLockSettingScreen
import com.garvatia.aino.printing.PrinterSettingsScreen

// Destination content for the main navigation host's routes, each reading its
// route arguments from the back stack entry.

// Operation Group Screen
@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.operationGroupScreenEntry(it: NavBackStackEntry) {
    // toRoute decodes the serialized route type from the entry's arguments, so this entry must
    // belong to a destination registered for Routes.OperationGroupScreen.
    val args = it.toRoute<Routes.OperationGroupScreen>()
    // The route carries the group type as a string; valueOf needs an exact GroupType constant name
    // and throws IllegalArgumentException for any other value, including a differently cased one.
    val type = GroupType.valueOf(args.groupType)

    OperationWindowDestination(args) {
        OperationGroupScreen(
            type = type,
            id = args.groupId
        )
    }
}

@Composable
internal fun dialogOperationGroupScreenEntry(it: NavBackStackEntry) {
    val args = it.toRoute<Routes.DialogOperationGroupScreen>()
    // Same string-to-enum conversion and failure case as the window group entry.
    val type = GroupType.valueOf(args.groupType)

    DialogRouteSurface {
        // Same screen as the window route, switched to its edit-dialog form.
        OperationGroupScreen(
            type = type,
            id = args.groupId,
            isEditDialog = true
        )
    }
}

// Operation Balance Screen
@Composable
internal fun operationBalanceScreenEntry(it: NavBackStackEntry) {
    val args = it.toRoute<Routes.OperationBalanceScreen>()

    OperationWindowDestination(args) {
        // Both wrappers apply here: the window destination outside, the dialog surface inside it.
        DialogRouteSurface {
            // The route's readOnly flag is what the screen receives as isEditDialog.
            OperationBalanceScreen(
                type = args.itemKey,
                isEditDialog = args.readOnly
            )
        }
    }
}

@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.notificationSettingsEntry(it: NavBackStackEntry) {
    // Receives the back stack entry like the other entries but reads nothing from it.
    NotificationSettingsScreen()
}

@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.financialSettingEntry(it: NavBackStackEntry) {
    FinancialSettingScreen()
}

// Close Financial Year Screen
@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.closeFinancialYearEntry(it: NavBackStackEntry) {
    CloseFinancialYearScreen()
}

@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.printerSettingsEntry(it: NavBackStackEntry) {
    PrinterSettingsScreen()
}

// Print Settings Screen
@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.printSettingEntry(it: NavBackStackEntry) {
    PrintSettingScreen()
}

// Appearance Screen
@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.appearanceSettingEntry(it: NavBackStackEntry) {
    AppearanceSettingScreen()
}

// Security Lock Settings Screen
@Suppress("UnusedReceiverParameter")
@Composable
internal fun AnimatedContentScope.securityLockSettingEntry(it: NavBackStackEntry) {
    SecurityLockSettingScreen()
}
