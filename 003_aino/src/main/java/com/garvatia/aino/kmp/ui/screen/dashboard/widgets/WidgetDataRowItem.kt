/*
 * Draws one datum from items as a full-width card with rounded corners and a faint outline.
 * Tapping the card passes that datum to onOpen. The flags document, type, cheque and rtl are
 * passed unchanged to widgetDataRowContent, which draws what is inside the card.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.data.model.DashboardWidgetType

@Composable
internal fun LazyItemScope.WidgetDataRowItem(
        items: List<DashboardDatum>,
        index: Int,
        onOpen: (DashboardDatum) -> Unit,
        document: Boolean,
        type: DashboardWidgetType,
        cheque: Boolean,
        rtl: Boolean,
) {
        // index must be within items, or this throws. The datum is read once here, so the click
        // handler and the card content always use the same entry.
        val item = items[index]
        Surface(
                modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .pointerHoverIcon(PointerIcon.Hand)
                        .clickable {
                                onOpen(item)
                        },
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                border = BorderStroke(
                        1.dp,
                        MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)
                ),
        ) {
                widgetDataRowContent(
                        item = item,
                        document = document,
                        type = type,
                        cheque = cheque,
                        rtl = rtl,
                )
        }
}
