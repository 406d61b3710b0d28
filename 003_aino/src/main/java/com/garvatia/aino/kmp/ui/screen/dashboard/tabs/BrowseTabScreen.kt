package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.dashboardShortcuts

/** The reports tab: every report shortcut, by group. */
@Composable
fun BrowseTabScreen(showBackButton: Boolean = false) {
    ShortcutGroupList(
        shortcuts = dashboardShortcuts.filter { it.report },
        tabNavController = LocalBrowseNavController.current,
    )
}
