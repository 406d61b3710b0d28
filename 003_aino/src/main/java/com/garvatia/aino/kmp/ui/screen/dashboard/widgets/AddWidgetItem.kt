/*
 * Renders one clickable card in a lazy grid for a dashboard widget type. Clicking it first passes
 * the type to the view model's add and then calls the dismiss callback. The grid index picks an
 * entry from items, and each entry is cast to DashboardWidgetType, so the list must hold only that
 * type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel

// Grid cell of the add-widget dialog: clicking adds the widget type and closes the dialog.
internal class AddWidgetItem(
    private val items: List<Any?>,
    private val vm: DashboardWidgetsViewModel,
    private val onDismiss: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, it: Int) {
        // The index must lie within items, and a non-DashboardWidgetType entry throws
        // ClassCastException here.
        val type = items[it] as DashboardWidgetType
        // Within one click, add runs before onDismiss, so the type is handed to the view model
        // before the callback fires.
        Surface(
            onClick = {
                vm.add(type)
                onDismiss()
            },
            modifier = Modifier
                .pointerHoverIcon(PointerIcon.Hand),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceContainer,
        ) {
            // The 90 dp minimum height keeps a card with a one-line title at least that tall.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .heightIn(min = 90.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                WidgetIconBadge(type)
                // Long titles stop at two lines and end with an ellipsis.
                Text(
                    text = type.getTitle(),
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Every card shows the same localized label below its title.
                Text(
                    text = stringResource(TextKey.add_to_dashboard),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
