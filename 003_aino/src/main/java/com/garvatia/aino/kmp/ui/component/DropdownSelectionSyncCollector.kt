/*
 * Re-syncs the current selection each time a new item list arrives: it finds the item with the
 * selected id and, when the stored names are out of date, passes that item's id and name to the
 * update callback.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import kotlinx.coroutines.flow.FlowCollector

internal class DropdownSelectionSyncCollector(
    private val updateSelection: (Long, String, Long?, Any?, Boolean) -> Unit,
    private val selectedId: MutableState<Long?>,
    private val selectedDisplayName: MutableState<String>,
    private val selectedName: MutableState<String>,
) : FlowCollector<List<SimpleListItem>> {
    override suspend fun emit(value: List<SimpleListItem>) {
        // A null selected id or an id missing from the list matches nothing, so the method returns
        // without changing anything.
        val selected = value
            .firstOrNull { item ->
                item.id == selectedId.value
            }
            ?: return
        // A blank display name or a renamed item both trigger the update.
        if (
            selectedDisplayName.value.isBlank() ||
            selectedName.value != selected.name
        ) {
            updateSelection(
                selected.id,
                selected.name,
                null,
                selected,
                false,
            )
        }
    }
}
