package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.PaintBucket
import com.adamglin.phosphoricons.duotone.Ruler
import com.garvatia.aino.data.model.DashboardWidgetColor
import com.garvatia.aino.data.model.DashboardWidgetSize
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

// Size and colour selectors of the widget settings dialog, stacked in a
// column below 360 dp of width and side by side in a row otherwise.
@Composable
private fun BoxWithConstraintsScope.WidgetSizeAndColorSelectors(
    settingsState: MutableState<DashboardWidgetSettings>
) {
    // maxWidth comes from the enclosing BoxWithConstraints, so a width of exactly 360 dp already
    // gets the row layout.
    if (maxWidth < 360.dp) {
        // No weight here, so each selector takes its own width and lines up at the start edge.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // remember keyed on settingsState keeps one onSelect lambda across recompositions, so
            // WidgetSelect is not handed a new callback each time. Only a different state object
            // creates a new one. The lambda reads settingsState.value when it runs, so copy keeps
            // the colour that is current then.
            WidgetSelect(
                title = stringResource(TextKey.size),
                value = settingsState.value.size,
                options = DashboardWidgetSize.entries.toList(),
                itemContent = { item ->
                    Text(stringResource(item.labelKey))
                },
                icon = PhosphorIcons.Duotone.Ruler,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetSize ->
                        settingsState.value = settingsState.value.copy(size = value)
                    }
                }
            )
            // The options are every DashboardWidgetColor entry in declaration order. Selecting one
            // replaces only color and keeps the current size.
            WidgetSelect(
                title = stringResource(TextKey.color),
                value = settingsState.value.color,
                options = DashboardWidgetColor.entries.toList(),
                itemContent = { item ->
                    Text(stringResource(item.labelKey))
                },
                icon = PhosphorIcons.Duotone.PaintBucket,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetColor ->
                        settingsState.value = settingsState.value.copy(color = value)
                    }
                }
            )
        }
    } else {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both selectors splits the row evenly after the 12 dp gap, so a 400 dp
            // row gives 194 dp each.
            WidgetSelect(
                title = stringResource(TextKey.size),
                value = settingsState.value.size,
                modifier = Modifier.weight(1f),
                options = DashboardWidgetSize.entries.toList(),
                itemContent = { item ->
                    Text(stringResource(item.labelKey))
                },
                icon = PhosphorIcons.Duotone.Ruler,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetSize ->
                        settingsState.value = settingsState.value.copy(size = value)
                    }
                }
            )
            WidgetSelect(
                title = stringResource(TextKey.color),
                value = settingsState.value.color,
                modifier = Modifier.weight(1f),
                options = DashboardWidgetColor.entries.toList(),
                itemContent = { item ->
                    Text(stringResource(item.labelKey))
                },
                icon = PhosphorIcons.Duotone.PaintBucket,
                onSelect = remember(settingsState) {
                    { value: DashboardWidgetColor ->
                        settingsState.value = settingsState.value.copy(color = value)
                    }
                }
            )
        }
    }
}
