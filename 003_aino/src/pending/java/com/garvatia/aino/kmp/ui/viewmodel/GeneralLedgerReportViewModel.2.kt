package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate

private fun generalLedgerNumberFilter() = FilterMutableItem(mutableStateOf(FilterType.EQUALS))

private fun generalLedgerTextFilter() = FilterMutableItem(mutableStateOf(FilterType.CONTAINS))

fun Map<LedgerReportFilter, FilterMutableItem>.toGeneralLedgerAccountListRequest(
    topFilters: SourceDetailFilterState,
    searchText: String = "",
): GeneralLedgerAccountListRequest {
    // A missing, blank or unknown status name makes valueOf throw; runCatching turns that into a
    // null status, meaning no status filter.
    val status = this[LedgerReportFilter.Status]?.value?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull()?.status }

    // Surrounding spaces are trimmed, and a blank search is sent as null: "  " gives null, " abc "
    // gives "abc".
    return GeneralLedgerAccountListRequest(
        search = searchText.trim().takeIf { it.isNotBlank() },
        fromDate = topFilters.startDate,
        toDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
    )
}

fun Map<LedgerReportFilter, FilterMutableItem>.toGeneralLedgerReportRequest(
    topFilters: SourceDetailFilterState,
    selectedAccountIds: Set<Long>,
): GeneralLedgerReportRequest {
    // Copies the current state values into plain FilterItems, so the whole request is built from
    // one read of the filters.
    val filterMap = mapValues { (_, filter) ->
        FilterItem(
            filter.filterType.value,
            filter.value.value,
            filter.secondValue.value,
        )
    }
    // Keys come from the enum's name, while filterValue and filterSecondValue look them up by
    // toString(); the two match only while LedgerReportFilter does not override toString().
    val genericFilters = filterMap.mapKeys { it.key.name }.toMutableMap()

    val status = filterMap[LedgerReportFilter.Status]?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull()?.status }
    // A missing or unrecognised order value falls back to DATE_ASC.
    val orderColumn = filterMap[LedgerReportFilter.OrderColumn]?.value
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?.toGeneralLedgerDateOrder()
        ?: LedgerReportOrderColumn.DATE_ASC

    // Sorting the account ids means equal selections always produce the same list, whatever the
    // set's iteration order.
    return GeneralLedgerReportRequest(
        selectedAccountIds = selectedAccountIds.sorted(),
        orderColumn = orderColumn,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
        date = genericFilters.filterValue<LocalDate>(LedgerReportFilter.Date),
        dateTo = genericFilters.filterSecondValue<LocalDate>(LedgerReportFilter.Date),
        dateFilterType = genericFilters.getFilterType(LedgerReportFilter.Date),
        documentNumber = genericFilters.filterValue<Long>(LedgerReportFilter.DocumentNumber),
        documentNumberTo = genericFilters.filterSecondValue<Long>(LedgerReportFilter.DocumentNumber),
        documentNumberFilterType = genericFilters.getFilterType(LedgerReportFilter.DocumentNumber),
        account = genericFilters.filterValue<String>(LedgerReportFilter.Account),
        accountFilterType = genericFilters.getFilterType(LedgerReportFilter.Account),
        description = genericFilters.filterValue<String>(LedgerReportFilter.Description),
        descriptionFilterType = genericFilters.getFilterType(LedgerReportFilter.Description),
        debtor = genericFilters.filterDecimal(LedgerReportFilter.Debtor),
        debtorTo = genericFilters.filterSecondDecimal(LedgerReportFilter.Debtor),
        debtorFilterType = genericFilters.getFilterType(LedgerReportFilter.Debtor),
        creditor = genericFilters.filterDecimal(LedgerReportFilter.Creditor),
        creditorTo = genericFilters.filterSecondDecimal(LedgerReportFilter.Creditor),
        creditorFilterType = genericFilters.getFilterType(LedgerReportFilter.Creditor),
        balance = genericFilters.filterDecimal(LedgerReportFilter.Balance),
        balanceTo = genericFilters.filterSecondDecimal(LedgerReportFilter.Balance),
        balanceFilterType = genericFilters.getFilterType(LedgerReportFilter.Balance),
        diagnosis = genericFilters.filterValue<String>(LedgerReportFilter.Diagnosis),
        diagnosisFilterType = genericFilters.getFilterType(LedgerReportFilter.Diagnosis),
    )
}

// Only date ordering is supported here; anything other than DATE_DESC falls back to ascending.
fun LedgerReportOrderColumn.toGeneralLedgerDateOrder(): LedgerReportOrderColumn =
    if (this == LedgerReportOrderColumn.DATE_DESC) {
        LedgerReportOrderColumn.DATE_DESC
    } else {
        LedgerReportOrderColumn.DATE_ASC
    }

private fun Map<String, FilterItem>.filterDecimal(filter: LedgerReportFilter): Decimal? =
    filterValue<Decimal>(filter)?.toDecimal()

private fun Map<String, FilterItem>.filterSecondDecimal(filter: LedgerReportFilter): Decimal? =
    filterSecondValue<Decimal>(filter)?.toDecimal()

private inline fun <reified T : Any> Map<String, FilterItem>.filterValue(filter: LedgerReportFilter): T? =
    this[filter.toString()]?.value.parseFilterValue<T>()

private inline fun <reified T : Any> Map<String, FilterItem>.filterSecondValue(filter: LedgerReportFilter): T? =
    this[filter.toString()]?.secondValue.parseFilterValue<T>()

/**
 * A null input returns null for every type.
 */
private inline fun <reified T : Any> String?.parseFilterValue(): T? {
    val value = this ?: return null

    // Only Long, Decimal, String and LocalDate are parsed; any other requested type yields null,
    // so that filter is left out of the request rather than failing.
    return when (T::class) {
        // A value that is not a valid number, such as "12a", becomes null instead of throwing.
        Long::class -> value.toLongOrNull() as T?
        Decimal::class -> value.toDecimalOrNull() as T?
        String::class -> value as T?
        kotlinx.datetime.LocalDate::class -> value.toDate() as T?
        else -> null
    }
}
