package com.garvatia.aino.kmp.ui.screen.dashboard.account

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
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.platform.MyLazyGridScrollbar

// Grid content of the account form: name, detail type, parent account and document items.
private fun LazyGridScope.operationAccountItems(
    columnCount: Int,
    nameField: FieldStates,
    selectedDetailType: MutableState<String>,
    detailTypeItems: SnapshotStateList<String>,
    detailTypeTitles: Map<String, String>,
    selectedParentId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String?>,
    selectedParentName: MutableState<String>,
    emptyDropdownItems: SnapshotStateList<String>,
    accountChooserKey: String,
    allowDocument: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
) {
    // Only the name item gets a span from gridCellSpan. The other three take the default single
    // cell, so how they pair into rows depends on columnCount.
    item(span = { gridCellSpan(columnCount, this) }) {
        nameItem(nameField = nameField)
    }

    // Item declaration order is display order: name, detail type, parent, document.
    item {
        detailTypeItem(
            selectedDetailType = selectedDetailType,
            detailTypeItems = detailTypeItems,
            detailTypeTitles = detailTypeTitles,
        )
    }

    item {
        parentItem(
            selectedParentId = selectedParentId,
            isEdit = isEdit,
            initialAccount = initialAccount,
            parentAccountError = parentAccountError,
            selectedParentName = selectedParentName,
            emptyDropdownItems = emptyDropdownItems,
            accountChooserKey = accountChooserKey,
        )
    }

    item {
        documentItem(
            allowDocument = allowDocument,
            isLocked = isLocked,
        )
    }
}

@Composable
private fun ColumnScope.operationAccountBody(
    columnCount: Int,
    gridState: LazyGridState,
    nameField: FieldStates,
    selectedDetailType: MutableState<String>,
    detailTypeItems: SnapshotStateList<String>,
    detailTypeTitles: Map<String, String>,
    selectedParentId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String?>,
    selectedParentName: MutableState<String>,
    accountChooserKey: String,
    emptyDropdownItems: SnapshotStateList<String>,
    allowDocument: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
    isDetailLoading: Boolean,
) {
    // Box children stack in declaration order: grid, then scrollbar, then overlay. Reordering them
    // changes which one covers the others.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Horizontal padding is 40.dp with exactly two columns and 20.dp for any other count.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            modifier = Modifier.fillMaxSize().padding(bottom = 10.dp),
            state = gridState,
            contentPadding =
                PaddingValues(
                    horizontal = if (columnCount == 2) 40.dp else 20.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            operationAccountItems(
                columnCount = columnCount,
                nameField = nameField,
                selectedDetailType = selectedDetailType,
                detailTypeItems = detailTypeItems,
                detailTypeTitles = detailTypeTitles,
                selectedParentId = selectedParentId,
                isEdit = isEdit,
                initialAccount = initialAccount,
                parentAccountError = parentAccountError,
                selectedParentName = selectedParentName,
                emptyDropdownItems = emptyDropdownItems,
                accountChooserKey = accountChooserKey,
                allowDocument = allowDocument,
                isLocked = isLocked,
            )
        }

        // Shares gridState with the grid so it follows the grid's scroll position. It comes after
        // the grid so it draws on top of it.
        MyLazyGridScrollbar(lazyGridState = gridState)

        // Shown only when editing and the details are still loading. In create mode it stays
        // hidden even if isDetailLoading is true. It is the last child of the Box, so it draws
        // above both the grid and the scrollbar.
        OperationLoadingOverlay(
            isVisible = isEdit && isDetailLoading,
        )
    }
}
