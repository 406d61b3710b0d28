package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionIcon
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionLabel
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportSort
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState
import kotlin.NoWhenBranchMatchedException

/**
 * Shows the entity picker that matches the chosen detail type: sources, products or services, or
 * contacts.
 */
@Composable
private fun LedgerDetailFilter(
    modifier: Modifier,
    selection: LedgerSelectionState,
    onSelected: (id: Long, name: String) -> Unit,
    onCleared: () -> Unit
) {
    // With no detail type chosen, no picker is shown.
    val detailType = selection.detailType ?: return

    when (detailType) {
        DetailType.BANK, DetailType.CASH, DetailType.WALLET -> {
            // The outer branch admits only BANK, CASH and WALLET, so this else can never run; it
            // only satisfies the exhaustiveness check.
            val sourceType = when (detailType) {
                DetailType.BANK -> DropdownSourceType.BANK
                DetailType.CASH -> DropdownSourceType.CASH
                DetailType.WALLET -> DropdownSourceType.WALLET
                else -> throw NoWhenBranchMatchedException()
            }
            // Each picker kind uses its own selectionRouteKey. All three branches drop the
            // picker's last three callback values and turn a null name into an empty string.
            CustomDropdownMenuBox(
                modifier = modifier,
                title = detailTypeSelectionLabel(detailType),
                leadingIcon = detailTypeSelectionIcon(detailType),
                dropdownType = DropdownType.SOURCES,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                onSelected = { id, name, _, _, _ -> onSelected(id, name.orEmpty()) },
                onCleared = onCleared,
                sourceType = sourceType,
                selectionRouteKey = "LedgerReportSourceDetail",
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        }

        DetailType.PRODUCT, DetailType.SERVICE -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                title = detailTypeSelectionLabel(detailType),
                leadingIcon = detailTypeSelectionIcon(detailType),
                dropdownType = DropdownType.PRODUCTS,
                productType = if (detailType == DetailType.PRODUCT) DropdownProductType.PRODUCT
                else DropdownProductType.SERVICE,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                onSelected = { id, name, _, _, _ -> onSelected(id, name.orEmpty()) },
                onCleared = onCleared,
                selectionRouteKey = "LedgerReportProductDetail",
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        }

        else -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                title = detailTypeSelectionLabel(detailType),
                leadingIcon = detailTypeSelectionIcon(detailType),
                dropdownType = DropdownType.CONTACTS,
                contactType = when (detailType) {
                    // Only SHAREHOLDER narrows the contact list; every other detail type that
                    // reaches this branch lists all contacts.
                    DetailType.SHAREHOLDER -> DropdownContactType.SHAREHOLDER
                    else -> DropdownContactType.ALL
                },
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                onSelected = { id, name, _, _, _ -> onSelected(id, name.orEmpty()) },
                onCleared = onCleared,
                selectionRouteKey = "LedgerReportContactDetail",
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        }
    }
}

/**
 * Ledger toolbar with the filter sheet, sort menu and a single table view.
 */
@Composable
fun LedgerActionButtons(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onSortChange: (LedgerReportOrderColumn) -> Unit
) {
    // The table is the only view type offered, so view-type changes are ignored. The sort callback
    // casts back to LedgerReportOrderColumn and throws ClassCastException if the picker returns
    // anything else.
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            sortColumns = LedgerReportSort.entries.toMutableList(),
            currentSort = currentSort,
            onSortChange = { onSortChange(it as LedgerReportOrderColumn) },
            viewTypes = mutableListOf(ListViewType.TABLE),
            selectedViewType = ListViewType.TABLE,
            onViewTypeChange = {}
        )
    )
}
