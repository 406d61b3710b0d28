/*
 * Describes a dashboard shortcut by id, title text key and route; unless a group is given, it
 * defaults to shortcutGroup(id), computed from the id.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.utils.stringResource

data class DashboardShortcut(
    val id: String,
    val titleResource: TextKey,
    val route: Routes,
    val report: Boolean = false,
    val group: DashboardShortcutGroup = shortcutGroup(id),
) {
    /**
     * The text is looked up on each read, so it works only in composition.
     */
    @get:Composable
    val title: String
        get() = stringResource(titleResource)
}
