package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.X
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

// Content of the add-widget dialog: title and description, the search field, and the filtered
// grid of widgets that can still be added.
@Composable
private fun AddWidgetDialogContent(vm: DashboardWidgetsViewModel, onDismiss: () -> Unit, search: MutableState<String>) {
    Column(
        modifier = Modifier
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the text take the remaining width, which keeps the close button at
            // the end of the row.
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                Text(
                    text = stringResource(TextKey.build_dashboard),
                    style = MaterialTheme.typography.titleLarge
                )

                Text(
                    text = stringResource(TextKey.build_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Icon(imageVector = PhosphorIcons.Bold.X, null)
            }
        }

        WidgetTextField(
            value = search.value,
            onValueChange = { value ->
                onSearchChange(search, value)
            },
            title = stringResource(TextKey.search_widgets),
            icon = PhosphorIcons.Duotone.MagnifyingGlass
        )

        // Titles are resolved once per composition so the filter below does not call getTitle
        // repeatedly. getValue cannot fail here because every entry is a key.
        val titles = DashboardWidgetType.entries.associateWith { it.getTitle() }
        val tools = DashboardWidgetType.entries.filter {
            // Widgets that cannot be added are always hidden. A blank query shows all the rest,
            // and matching ignores case.
            vm.canAdd(it) && (search.value.isBlank() || titles.getValue(it).contains(search.value, true))
        }

        // The empty message tells "nothing left to add" (blank query) apart from "query matched
        // nothing".
        if (tools.isEmpty()) Text(
            text = if (search.value.isBlank()) {
                stringResource(TextKey.all_widgets_added)
            } else {
                stringResource(TextKey.no_matching_widgets)
            },
            style = MaterialTheme.typography.bodyMedium
        )

        // The key lists are compared with equals, so an unchanged filtered list keeps the same
        // content lambda and the grid is not handed new content on every recomposition.
        val content: LazyGridScope.() -> Unit = remember(tools, vm, onDismiss) {
            { addWidgetGridContent(tools, vm, onDismiss, this) }
        }

        // Columns are at least 145dp wide, so a 300dp grid gets two. An unfilled weight lets the
        // grid use the leftover height but shrink to fit short lists.
        ScrollLazyVerticalGrid(
            columns = GridCells.Adaptive(145.dp),
            modifier = Modifier.weight(1f, false),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            content = content
        )
    }
}
