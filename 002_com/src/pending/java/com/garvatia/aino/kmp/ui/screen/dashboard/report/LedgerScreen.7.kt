package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState
import kotlinx.datetime.LocalDate

/**
 * Positional copy arguments replace the first two constructor parameters with the new range and
 * keep every later field.
 */
private fun ledgerTopFiltersDateSelected(viewModel: LedgerReportViewModel, topFilters: SourceDetailFilterState, start: kotlinx.datetime.LocalDate, end: kotlinx.datetime.LocalDate) {
    viewModel.updateFilters(topFilters.copy(start, end))
}

private fun ledgerTopFiltersAccountingSelected(viewModel: LedgerReportViewModel, topFilters: SourceDetailFilterState, id: Long, name: String) {
    // Keeps the date range and replaces only the selected detail.
    viewModel.updateFilters(topFilters.copy(topFilters.component1(), topFilters.component2(), id, name))
}

/**
 * Only an AccountItemResponse payload selects an account; a null or other payload is ignored, and
 * id, code, name and selected are never read.
 */
private fun ledgerTopFiltersAccountSelected(viewModel: LedgerReportViewModel, id: Long, code: String, name: String, account: Any?, selected: Boolean) {
    (account as? AccountItemResponse)?.let { viewModel.selectAccount(it) }
}

@Composable
private fun ledgerTopFiltersDropdown(selection: LedgerSelectionState, viewModel: LedgerReportViewModel, modifier: Modifier) {
    // Single-select account picker; clearing goes to clearAccount rather than through onSelected.
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.Account),
        leadingIcon = PhosphorIcons.Duotone.ListStar,
        type = DropdownType.ACCOUNTS,
        selectedId = selection.accountId,
        selectedName = selection.accountName,
        key = "LedgerReportAccount",
        isError = false,
        multiSelect = false,
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        level = 1,
        showClear = true,
        onSelected = { id, code, name, account, selected ->
            ledgerTopFiltersAccountSelected(viewModel, id, code, name, account, selected)
        },
        onClear = viewModel::clearAccount,
        filter = null,
    )
    LedgerDetailFilter(
        modifier = modifier,
        selection = selection,
        onSelected = viewModel::selectDetail,
        onCleared = viewModel::clearDetail,
    )
}

/**
 * Only the id and name reach the callback; code, item and selected are dropped. The B and C
 * variants behave identically.
 */
private fun ledgerDetailFilterSelectedA(onSelected: (Long, String) -> Unit, id: Long, code: String, accountingName: String, item: Any?, selected: Boolean) {
    onSelected(id, accountingName)
}

private fun ledgerDetailFilterSelectedB(onSelected: (Long, String) -> Unit, id: Long, code: String, accountingName: String, item: Any?, selected: Boolean) {
    onSelected(id, accountingName)
}

private fun ledgerDetailFilterSelectedC(onSelected: (Long, String) -> Unit, id: Long, code: String, accountingName: String, item: Any?, selected: Boolean) {
    onSelected(id, accountingName)
}

private fun ledgerActionButtonsSortChanged(onSortChange: (LedgerReportOrderColumn) -> Unit, item: OrderColumn) {
    // The item must be a LedgerReportOrderColumn; any other OrderColumn subtype makes this cast
    // throw ClassCastException.
    onSortChange(item as LedgerReportOrderColumn)
}

private fun ledgerActionButtonsViewTypeChanged(item: ListViewType) {
    // View type changes have no effect on this screen.
}
