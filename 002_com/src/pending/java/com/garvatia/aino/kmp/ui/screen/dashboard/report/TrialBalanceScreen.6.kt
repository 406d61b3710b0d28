package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.TrialBalanceDisplay
import com.garvatia.aino.data.model.TrialBalanceLevelMode
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import kotlinx.datetime.LocalDate

private fun trialBalanceTopFiltersDateRange(
    viewModel: TrialBalanceViewModel,
    topFilters: SourceDetailFilterState,
    startDate: LocalDate,
    endDate: LocalDate
) {
    // Only the dates change; every other filter field is kept.
    viewModel.updateFilters(topFilters.copy(startDate = startDate, endDate = endDate))
}

private fun trialBalanceTopFiltersItemSelected(
    viewModel: TrialBalanceViewModel,
    topFilters: SourceDetailFilterState,
    timelineKey: Long,
    label: String
) {
    // Timeline key and label change together so the shown label matches the chosen timeline.
    viewModel.updateFilters(topFilters.copy(timeline = timelineKey, lastDateLabel = label))
}

@Composable
private fun trialBalanceTopFiltersDropdowns(
    selection: TrialBalanceSelectionState,
    viewModel: TrialBalanceViewModel,
    columnItemList: SnapshotStateList<SimpleListItem>,
    modifier: Modifier,
    displayItemList: SnapshotStateList<SimpleListItem>,
    levelItemList: SnapshotStateList<SimpleListItem>
) {
    // The item id is the column count itself, so ids must fit in an Int. This box keeps a fixed
    // 120 dp width instead of the shared modifier.
    CustomDropdownMenuBox(
        modifier = Modifier.width(120.dp),
        label = stringResource(TextKey.columns),
        type = DropdownType.SIMPLE,
        placeHolder = selection.columnCount.toLong(),
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        readOnly = false,
        isError = false,
        isSearchable = false,
        list = columnItemList,
        onClick = { selectedId, _, _, _, _ -> viewModel.updateColumnCount(selectedId.toInt()) }
    )
    // The selected id is the enum ordinal, so the display list's ids must follow
    // TrialBalanceDisplay's declaration order. A click with no SimpleListItem or an unknown key is
    // ignored.
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.display),
        type = DropdownType.SIMPLE,
        placeHolder = selection.display.ordinal.toLong(),
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        readOnly = false,
        isError = false,
        isSearchable = false,
        list = displayItemList,
        onClick = { _, _, _, selectedItem, _ ->
            val key = (selectedItem as? SimpleListItem)?.key ?: return@CustomDropdownMenuBox
            val display = runCatching { TrialBalanceDisplay.valueOf(key) }.getOrNull() ?: return@CustomDropdownMenuBox
            viewModel.updateDisplay(display)
        }
    )
    // Level ids: 0 = all levels, n = up to level n, 10 + n = only level n
    val levelSelectedId = when (selection.levelMode) {
        TrialBalanceLevelMode.ALL -> 0L
        TrialBalanceLevelMode.UP_TO -> (selection.level ?: 1).toLong()
        // An ONLY selection with level 3 gets id 13; a null level is shown as level 1.
        TrialBalanceLevelMode.ONLY -> 10L + (selection.level ?: 1).toLong()
    }
    // On click, a key whose mode is not a TrialBalanceLevelMode name falls back to ALL, and a
    // missing, non-numeric or non-positive level is passed as null.
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.level),
        type = DropdownType.SIMPLE,
        placeHolder = levelSelectedId,
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        readOnly = false,
        isError = false,
        isSearchable = false,
        list = levelItemList,
        onClick = { _, _, _, selectedItem, _ ->
            // Item keys have the form "MODE:level"
            val value = (selectedItem as? SimpleListItem)?.key.orEmpty().split(':')
            val mode = value.firstOrNull()?.let { key -> runCatching { TrialBalanceLevelMode.valueOf(key) }.getOrNull() } ?: TrialBalanceLevelMode.ALL
            val level = value.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }
            viewModel.updateLevel(mode, level)
        }
    )
}
