package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import kotlinx.datetime.LocalDate

// Account dropdown, followed by a subsidiary dropdown when the selection has a detail type.
@Composable
private fun AccountTransactionsTopFiltersDropdowns(
    modifier: Modifier,
    selection: MutableState<LedgerSelectionState>,
    accountItems: SnapshotStateList<Any>,
    detailItems: SnapshotStateList<Any>,
    accountId: Long,
    accountName: String,
) {
    val accountTitle = stringResource(TextKey.Account)
    CustomDropdownMenuBox(
        modifier = modifier,
        backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        title = accountTitle,
        icon = PhosphorIcons.Duotone.ListStar,
        type = DropdownType.SIMPLE,
        onSelectedItemChange = { _, _, _, _, _ -> },
        titleDropdown = accountName,
        itemList = accountItems,
        parentId = accountId,
    )
    // The subsidiary dropdown is shown only while the selection has a detail type. Reading
    // selection.value here lets the dropdown appear or disappear when that state changes.
    if (selection.value.detailType != null) {
        val subsidiaryTitle = stringResource(TextKey.Subsidiary)
        // With no detail id yet, the subsidiary dropdown gets 0 as its parent id.
        val detailId = selection.value.detailId ?: 0L
        val detailName = selection.value.detailName
        CustomDropdownMenuBox(
            modifier = modifier,
            backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
            title = subsidiaryTitle,
            icon = PhosphorIcons.Duotone.ListStar,
            type = DropdownType.SIMPLE,
            onSelectedItemChange = { _, _, _, _, _ -> },
            titleDropdown = detailName,
            itemList = detailItems,
            parentId = detailId,
        )
    }
}

private fun accountTransactionsTopFiltersDateChanged(
    viewModel: AccountTransactionsViewModel,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    // copy keeps every other filter field from the passed snapshot and replaces both dates
    // together. The whole new state is handed to the view model.
    viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end))
}

private fun accountTransactionsTopFiltersDetailChanged(
    viewModel: AccountTransactionsViewModel,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String,
) {
    // The detail id and name are replaced as a pair so they cannot refer to different items.
    viewModel.updateFilters(topFilters.copy(detailId = id, detailName = name))
}

private fun accountTransactionsActionButtonsSortChanged(
    onSortChange: (LedgerReportOrderColumn) -> Unit,
    column: OrderColumn,
) {
    // Callers must pass a LedgerReportOrderColumn, because any other OrderColumn makes this cast
    // throw a ClassCastException.
    onSortChange(column as LedgerReportOrderColumn)
}

// Changing the list view type has no effect on this screen.
private fun accountTransactionsActionButtonsViewChanged(viewType: ListViewType) {
}
