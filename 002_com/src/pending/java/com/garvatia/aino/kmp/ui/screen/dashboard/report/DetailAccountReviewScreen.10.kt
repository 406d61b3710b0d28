package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionIcon
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionLabel
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

// Detail type dropdown of the top filters, followed by the selector for the chosen type.
// The selector is keyed on the detail type so its state resets when the type changes.
@Composable
private fun DetailAccountTopFiltersContent(
    selection: DetailAccountReviewSelectionState,
    viewModel: DetailAccountReviewViewModel,
    typeItems: SnapshotStateList<Any?>,
    modifier: Modifier,
) {
    // The selected index is the detail type's enum ordinal, so typeItems must list the types in
    // the enum's declaration order. Only the index from the selection callback reaches the view
    // model; the other four arguments are ignored.
    CustomDropdownMenuBox(
        modifier = Modifier
            .width(180.dp),
        title = stringResource(TextKey.type),
        titleIcon = detailTypeSelectionIcon(selection.detailType),
        dropdownType = DropdownType.SIMPLE,
        selectedDropdownItemIndex = selection.detailType.ordinal.toLong(),
        selectedItemTitle = detailTypeSelectionLabel(selection.detailType),
        itemBackgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        dropdownItems = typeItems,
        onItemSelected = { index, _, _, _, _ -> viewModel.onDetailTypeSelected(index = index) },
    )
    key(selection.detailType) {
        // The caller's modifier applies to this selector only. The dropdown above always uses its
        // own fixed 180 dp width.
        DetailSelector(
            modifier = modifier,
            selection = selection,
            onSelected = viewModel::onDetailSelected,
            onCleared = viewModel::clearDetailSelection,
        )
    }
}
