/*
 * Draws one row of a choosable list as a composable lambda object: the item's name as full-width
 * padded text, then a thin divider unless the row is the last. The index and the list are held
 * only to make that choice.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.model.SimpleListItem

class ChooseListItemContent(
    private val item: SimpleListItem,
    private val index: Int,
    private val list: List<SimpleListItem>,
):  @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The 15 dp vertical padding sets the row's height, and the onSurface color keeps the
            // text readable on the surface behind it.
            Text(
                modifier = Modifier.fillMaxWidth().padding(
                    vertical = 15.dp,
                    horizontal = 5.dp,
                ),
                text = item.name,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Divider between items, omitted after the last one
            if (index < list.lastIndex) {
                // With three items lastIndex is 2, so rows 0 and 1 get a divider and row 2 does
                // not.
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
