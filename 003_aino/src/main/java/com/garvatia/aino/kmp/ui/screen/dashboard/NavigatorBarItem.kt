package com.garvatia.aino.kmp.ui.screen.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.model.BottomNavItem

/**
 * One entry of a bottom navigation bar: the item's icon above its label, the bar counterpart of
 * NavigatorRailItem.
 */
@Composable
fun RowScope.NavigatorBarItem(
    selected: Boolean,
    item: BottomNavItem,
    onClick: () -> Unit = {},
) {
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = {
            Icon(item.icon, null, modifier = Modifier.size(25.dp))
        },
        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
        label = {
            Text(item.label, fontSize = 13.sp)
        },
        colors = NavigationBarItemDefaults.colors(
            indicatorColor = MaterialTheme.colorScheme.primaryContainer,
        ),
    )
}
