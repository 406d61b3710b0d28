package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewColumn
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewFilter
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import io.github.kormium.decimal.Decimal

/**
 * Order, Account and Transactions carry no amount and yield zero. The when has no else branch, so
 * a new column will not compile until it is added here.
 */
private fun AccountReviewItemResponse.valueFor(column: AccountReviewColumn): Decimal {
    return when (column) {
        AccountReviewColumn.Order -> Decimal.ZERO
        AccountReviewColumn.Account -> Decimal.ZERO
        AccountReviewColumn.TurnoverDebit -> turnoverDebit
        AccountReviewColumn.BalanceDebit -> balanceDebit
        AccountReviewColumn.TurnoverCredit -> turnoverCredit
        AccountReviewColumn.BalanceCredit -> balanceCredit
        AccountReviewColumn.Transactions -> Decimal.ZERO
    }
}

// Callback for the column filter sheet: the keys come back untyped and are cast to AccountReviewFilter.
private fun updateColumnFilters(viewModel: AccountReviewViewModel, updated: Map<*, *>) {
    // A key that is not an AccountReviewFilter throws ClassCastException. The result is copied
    // into a new mutable map.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as AccountReviewFilter }.toMutableMap())
}

private fun onPrint(
    printType: MutableState<PrintType>,
    pageType: MutableState<PageType>,
    viewModel: AccountReviewViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<AccountReviewColumn>,
) {
    // Both states are set before print is called, so they already hold the chosen type and page
    // when it runs.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

@Composable
private fun AccountReviewMenuContent(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn?,
    topFilters: MutableState<SourceDetailFilterState>,
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(340.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Reading the value here makes this menu recompose when the top filters change.
        AccountReviewTopFilters(
            topFilters.value,
            datePickerExpanded,
            businessValue,
            viewModel,
        )
        AccountReviewActions(
            true,
            showFilterSheet,
            showSort,
            currentSort,
            remember(viewModel) { viewModel::updateSort },
        )
    }
}
