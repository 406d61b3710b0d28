/*
 * Turns navigation back-stack entries into screens for operation groups, operation balances and
 * settings pages. Entries with arguments decode them into their typed route class with toRoute.
 * They then pass the values to the screen, wrapped in OperationWindowDestination,
 * DialogRouteSurface or both. Settings entries read nothing from the route.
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

// Composable route content that builds the operation group, balance, settings
// and printer destinations from their navigation entries.

@Composable
private fun AnimatedContentScope.OperationGroupEntry(entry: NavBackStackEntry) {
    val args = entry.toRoute<Routes.OperationGroupScreen>()
    // The route carries the group type as text. valueOf throws IllegalArgumentException unless
    // that text exactly matches a GroupType constant name, including case.
    val groupType = GroupType.valueOf(args.groupType)
    // The whole decoded route object is passed to OperationWindowDestination, not just the group
    // id.
    OperationWindowDestination(args) {
        OperationGroupScreen(groupType = groupType, groupId = args.groupId)
    }
}

@Composable
private fun DialogOperationGroupEntry(entry: NavBackStackEntry) {
    val args = entry.toRoute<Routes.DialogOperationGroupScreen>()
    val groupType = GroupType.valueOf(args.groupType)
    // Unlike the windowed entry, this one has no AnimatedContentScope receiver and skips
    // OperationWindowDestination. It marks the screen as a dialog through isDialog.
    DialogRouteSurface {
        OperationGroupScreen(groupType = groupType, groupId = args.groupId, isDialog = true)
    }
}

@Composable
private fun OperationBalanceEntry(entry: NavBackStackEntry) {
    val args = entry.toRoute<Routes.OperationBalanceScreen>()
    OperationWindowDestination(args) {
        // DialogRouteSurface is nested inside OperationWindowDestination here.
        DialogRouteSurface {
            // The route's readOnly field feeds the screen's readonly parameter.
            OperationBalanceScreen(itemKey = args.itemKey, readonly = args.readOnly)
        }
    }
}

@Composable
private fun AnimatedContentScope.NotificationSettingsEntry(entry: NavBackStackEntry) {
    NotificationSettingsScreen()
}

@Composable
private fun AnimatedContentScope.FinancialSettingEntry(entry: NavBackStackEntry) {
    FinancialSettingScreen()
}

@Composable
private fun AnimatedContentScope.CloseFinancialYearEntry(entry: NavBackStackEntry) {
    CloseFinancialYearScreen()
}

@Composable
private fun AnimatedContentScope.PrinterSettingsEntry(entry: NavBackStackEntry) {
    PrinterSettingsScreen()
}

@Composable
private fun AnimatedContentScope.PrintSettingEntry(entry: NavBackStackEntry) {
    PrintSettingScreen()
}

@Composable
private fun AnimatedContentScope.AppearanceSettingEntry(entry: NavBackStackEntry) {
    AppearanceSettingScreen()
}

@Composable
private fun AnimatedContentScope.SecurityLockSettingEntry(entry: NavBackStackEntry) {
    // Like the other settings entries, this screen takes no route arguments.
    SecurityLockSettingScreen()
}
