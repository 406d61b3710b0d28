package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.navgraph.navigateDashboardRoute
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.DashboardShortcut

/**
 * The dashboard shortcuts as a list under their group titles; a tap opens the shortcut's route in
 * this tab's host when it holds the route, else in the main host.
 */
@Composable
internal fun ShortcutGroupList(
    shortcuts: List<DashboardShortcut>,
    tabNavController: NavHostController,
    modifier: Modifier = Modifier,
    header: @Composable () -> Unit = {},
) {
    val mainNavController = LocalMainNavController.current
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { header() }
        shortcuts.groupBy { it.group }.forEach { (group, groupShortcuts) ->
            item(key = group.name) {
                Text(
                    text = group.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp),
                )
            }
            items(groupShortcuts, key = { it.id }) { shortcut ->
                Surface(
                    onClick = { navigateDashboardRoute(shortcut.route, tabNavController, mainNavController) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).pointerHoverIcon(PointerIcon.Hand),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceContainer,
                ) {
                    Text(
                        text = shortcut.title,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(16.dp),
                    )
                }
            }
        }
    }
}
