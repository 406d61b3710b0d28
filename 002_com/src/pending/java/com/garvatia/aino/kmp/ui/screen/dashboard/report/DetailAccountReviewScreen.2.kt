package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionLabel
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewSelectionState
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import kotlinx.datetime.LocalDate

@Composable
private fun DetailAccountPanel(
    modifier: Modifier,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    selectedAccountId: Long?,
    detailSelected: Boolean,
    onSelect: (Long) -> Unit,
    onSearchText: (String) -> Unit,
) {

    val searchTextField = rememberTextField()

    // Keyed on the search text, so it runs once on first composition with the initial text and
    // again on every edit. An edit made while the previous run is still going cancels that run.
    LaunchedEffect(searchTextField.textField.value.text) {
        onSearchText(searchTextField.textField.value.text)
    }

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        tonalElevation = 1.dp,
    ) {
       detailAccountPanelLambda1(searchTextField, detailSelected, accountList, selectedAccountId, onSelect)
    }
}

@Composable
private fun DetailAccountRow(
    account: DetailAccountReviewAccountItemResponse,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .pointerHoverIcon(PointerIcon.Hand),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        detailAccountRowLambda0(account, selected)
    }
}

@Composable
private fun DetailAccountTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    selection: DetailAccountReviewSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
) {
    // This fixed order is the order the detail-type choices appear in. Types not listed here are
    // never offered.
    val detailTypes =
        listOf(
            DetailType.CONTACT,
            DetailType.PRODUCT,
            DetailType.SERVICE,
            DetailType.BANK,
            DetailType.CASH,
            DetailType.WALLET,
            DetailType.SHAREHOLDER,
        )
    // The id is the enum ordinal, so reordering DetailType changes the ids of these items. This
    // list is built again on each recomposition because it is not wrapped in remember.
    val detailTypeItems =
        mutableStateListOf<SimpleListItem>().apply {
            detailTypes.forEach { x ->
                add(SimpleListItem(x.ordinal, x.name, detailTypeSelectionLabel(x)))
            }
        }

    DateRangeProjectFilters(
        modifier = modifier,
        expanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeChanged = remember(viewModel, topFilters) { { start: LocalDate, end: LocalDate ->
            detailAccountTopFiltersLambda10(viewModel, topFilters, start, end)
        } },
        onProjectSelected = remember(viewModel, topFilters) { { id: Long, name: String ->
            detailAccountTopFiltersLambda20(viewModel, topFilters, id, name)
        } },
        onProjectCleared = remember(viewModel, topFilters) { {
            // Clears both project fields together and keeps the dates and the other filters.
            viewModel.updateFilters(
                topFilters.copy(
                    projectId = null,
                    projectName = ""
                )
            )
        } },
        boxPaddingTop = true,
    ) {
        detailAccountTopFiltersLambda4(selection, viewModel, detailTypeItems, modifier)
    }
}
