package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionIcon
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

// Shows the dropdown that fits the selected detail type; account and "none" selections show nothing.
@Composable
private fun DetailSelector(
    modifier: Modifier,
    selection: DetailAccountReviewSelectionState,
    onSelected: (Long, String) -> Unit,
    onCleared: () -> Unit
) {
    // The label is read once before the branch, so this composable call runs the same way whatever
    // the detail type is.
    val label = stringResource(TextKey.subsidiary)

    // Each branch gets its own cache key from the enum name, such as
    // "DetailAccountReview-PRODUCT". Switching the detail type therefore doesn't show a list
    // cached for another type.
    when (selection.detailType) {
        DetailType.ACCOUNT,
        DetailType.NONE -> Unit

        // Every branch passes only the id and name from onItemSelected and drops the other three
        // values. Clearing always goes to onCleared.
        DetailType.SERVICE -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.PRODUCTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                productType = DropdownProductType.SERVICE
            )
        }

        // Products and services share the PRODUCTS dropdown and differ only by productType.
        DetailType.PRODUCT -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.PRODUCTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                productType = DropdownProductType.PRODUCT
            )
        }

        // CONTACT lists every contact type, while SHAREHOLDER below uses the same CONTACTS
        // dropdown narrowed to shareholders.
        DetailType.CONTACT -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.CONTACTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                contactType = DropdownContactType.ALL
            )
        }

        // Cash, bank and wallet all use the SOURCES dropdown, told apart only by sourceType.
        DetailType.CASH -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.SOURCES,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                sourceType = DropdownSourceType.CASH
            )
        }

        DetailType.BANK -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.SOURCES,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                sourceType = DropdownSourceType.BANK
            )
        }

        DetailType.WALLET -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.SOURCES,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                sourceType = DropdownSourceType.WALLET
            )
        }

        DetailType.SHAREHOLDER -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.CONTACTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                contactType = DropdownContactType.SHAREHOLDER
            )
        }
    }
}

/**
 * This reads the current value when called. Later changes to the state are not tracked.
 */
private fun SourceDetailFilterState(filters: MutableState<SourceDetailFilterState>): SourceDetailFilterState = filters.value

/**
 * This gives a snapshot of the selection state when called. It does not follow later writes.
 */
private fun DetailAccountReviewSelectionState(selectionState: MutableState<DetailAccountReviewSelectionState>): DetailAccountReviewSelectionState = selectionState.value

private fun onColumnFiltersUpdated(
    viewModel: DetailAccountReviewViewModel,
    filters: Map<*, Any>
) {
    // Every key must be a LedgerReportFilter, or the cast throws ClassCastException. The view
    // model gets a new mutable map, not the caller's map.
    viewModel.updateColumnFilters(
        filters.mapKeys { (key, _) ->
            key as LedgerReportFilter
        }.toMutableMap()
    )
}

private fun onPrintRequested(
    printTypeState: MutableState<PrintType>,
    printPageTypeState: MutableState<PageType>,
    viewModel: DetailAccountReviewViewModel,
    printType: PrintType,
    pageType: PageType,
    data: List<com.garvatia.aino.kmp.ui.model.columns.ColumnsDataModel>
) {
    // Both print choices are stored in state before printing starts. Only pageType and data reach
    // the view model; printType is kept in state alone.
    printTypeState.value = printType
    printPageTypeState.value = pageType
    viewModel.print(pageType, data)
}
