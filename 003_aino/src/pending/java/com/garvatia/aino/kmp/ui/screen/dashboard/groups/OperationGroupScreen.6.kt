package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.platform.MyLazyGridScrollbar

// Lays out the operation group form grid with its scrollbar and, while an edited group
// is still loading, a loading overlay.
@Composable
private fun ColumnScope.OperationGroupColumnContent(
    gridState: LazyGridState,
    nameField: FieldStates,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String?>,
    groupChooserKey: String,
    groupId: Long?,
    isEdit: Boolean,
    isDetailLoading: Boolean,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // A single fixed column makes the grid behave as a vertical list, with 20dp between items
        // and 20dp side padding.
        LazyVerticalGrid(
            columns = GridCells.Fixed(1),
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 10.dp),
            state = gridState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            addOperationGroupItems(nameField, parentGroupId, parentGroupName, groupType, parentGroupError, groupChooserKey, groupId)
        }
        // Shares gridState with the grid so the scrollbar tracks its scroll position, and is drawn
        // after the grid so it sits on top.
        MyLazyGridScrollbar(gridState)
        // Drawn last so it covers the grid and scrollbar. It appears only in edit mode, so a
        // loading flag alone never blocks the form when creating a group.
        OperationLoadingOverlay(isEdit && isDetailLoading)
    }
}

// Adds the name field item and the parent group chooser item to the grid.
private fun LazyGridScope.addOperationGroupItems(
    nameField: FieldStates,
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String?>,
    groupChooserKey: String,
    groupId: Long?,
) {
    // Inside item, this is the LazyGridItemScope, which is passed on to the item.
    item { OperationGroupNameItem(nameField = nameField, scope = this) }
    item {
        OperationGroupParentItem(
            parentGroupId = parentGroupId,
            parentGroupName = parentGroupName,
            groupType = groupType,
            parentGroupError = parentGroupError,
            groupChooserKey = groupChooserKey,
            groupId = groupId,
            scope = this,
        )
    }
}
