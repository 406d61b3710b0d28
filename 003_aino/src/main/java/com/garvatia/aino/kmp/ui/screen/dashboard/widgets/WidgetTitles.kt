package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardPeriod
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSize
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.kmp.ui.utils.rememberIconPalette

// The getTitle() form the widget dialogs call, handed on to the title properties of WidgetCatalog.kt and the
// shortcut classes.

@Composable
internal fun DashboardWidgetType.getTitle(): String = title

@Composable
internal fun DashboardWidgetSize.getTitle(): String = title

@Composable
internal fun DashboardWidgetColor.getTitle(): String = title

@Composable
internal fun DashboardPeriod.getTitle(): String = title

@Composable
internal fun DashboardChartStyle.getTitle(): String = title

@Composable
internal fun DashboardShortcutGroup.getTitle(): String = title

@Composable
internal fun DashboardShortcut.getTitle(): String = title

// A widget type's icon on a rounded badge in the palette of its position among the types.
@Composable
internal fun WidgetIconBadge(type: DashboardWidgetType) {
    val palette = rememberIconPalette(type.ordinal)
    Box(Modifier.clip(RoundedCornerShape(12.dp)).background(palette.containerColor).padding(8.dp)) {
        Icon(type.icon, contentDescription = null, tint = palette.contentColor, modifier = Modifier.size(22.dp))
    }
}
