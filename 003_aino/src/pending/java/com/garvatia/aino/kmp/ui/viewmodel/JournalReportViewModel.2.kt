package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

private fun numberFilter() = FilterMutableItem(mutableStateOf(FilterType.EQUALS))

private fun textFilter() = FilterMutableItem(mutableStateOf(FilterType.CONTAINS))

fun Map<JournalReportFilter, FilterMutableItem>.toJournalReportRequest(
    topFilters: SourceDetailFilterState
): JournalReportRequest {
    // Snapshots each filter's current state into a plain FilterItem, so later edits to the mutable
    // state do not change this request.
    val filters = mapValues {
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }.mapKeys {
        // Keys become enum names, the form the status and order lookups below index by. Enum names
        // are unique, so no entry is lost.
        it.key.name
    }.toMutableMap()

    // Debtor and Creditor are ranges: the first value is the lower bound and the second value is
    // the upper bound. Either is null when unset.
    fun decimal(filter: JournalReportFilter) = filters.getFilterValue<Decimal>(filter)?.toDecimal()

    fun secondDecimal(filter: JournalReportFilter) = filters.getFilterSecondValue<Decimal>(filter)?.toDecimal()

    // Unknown stored names fall back instead of failing
    val status = filters[JournalReportFilter.Status.name]?.value?.let {
        runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull()?.status
    }
    // Unlike status, which stays null, a missing or unrecognised order always falls back to
    // DATE_ASC, so every request carries a sort column.
    val orderColumn = filters[JournalReportFilter.OrderColumn.name]?.value?.let {
        runCatching { JournalReportOrderColumn.valueOf(it) }.getOrNull()
    } ?: JournalReportOrderColumn.DATE_ASC
    // Start date, end date and project come from the top filters rather than from the column
    // filters.
    val request = JournalReportRequest(
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        column = orderColumn,
        projectId = topFilters.projectId,
        status = status,
        date = filters.getFilterValue(JournalReportFilter.Date),
        filterDateType = filters.getFilterType(JournalReportFilter.Date),
        date2 = filters.getFilterSecondValue(JournalReportFilter.Date),
        number = filters.getFilterValue(JournalReportFilter.DocumentNumber),
        filterNumberType = filters.getFilterType(JournalReportFilter.DocumentNumber),
        number2 = filters.getFilterSecondValue(JournalReportFilter.DocumentNumber),
        account = filters.getFilterValue(JournalReportFilter.Account),
        filterAccountType = filters.getFilterType(JournalReportFilter.Account),
        subject = filters.getFilterValue(JournalReportFilter.Detail),
        filterSubjectType = filters.getFilterType(JournalReportFilter.Detail),
        description = filters.getFilterValue(JournalReportFilter.Description),
        filterDescriptionType = filters.getFilterType(JournalReportFilter.Description),
        fromDebtor = decimal(JournalReportFilter.Debtor),
        toDebtor = secondDecimal(JournalReportFilter.Debtor),
        filterDebtorType = filters.getFilterType(JournalReportFilter.Debtor),
        fromCreditor = decimal(JournalReportFilter.Creditor),
        toCreditor = secondDecimal(JournalReportFilter.Creditor),
        filterCreditorType = filters.getFilterType(JournalReportFilter.Creditor),
    )
    return request
}
