package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.data.model.SourceTransactionOrderColumn
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.SourceFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

/**
 * Only the Name and SourceType entries reach the request. Any other filter in the map is ignored.
 */
fun Map<SourceFilter, FilterMutableItem>.getSourceRequest(): SourceListRequest {
    val filters = mapValues { item ->
        FilterItem(
            type = item.value.filterType.value,
            value = item.value.value.value,
            secondValue = item.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()

    return SourceListRequest(
        null,
        null,
        name = filters.getFilterValue<String>(SourceFilter.Name),
        sourceType = filters.getFilterValue<SourceType>(SourceFilter.SourceType),
    )
}

internal fun Map<SourceTransactionFilter, FilterMutableItem>.getSourceTransactionRequest(
    sourceId: Long?,
    detailFilters: SourceDetailFilterState,
): SourceTransactionListRequest {
    // This reads each item's current type, value and second value once. Later edits to the mutable
    // items do not change a request already built.
    val parameters = mapValues { item ->
        FilterItem(
            type = item.value.filterType.value,
            value = item.value.value.value,
            secondValue = item.value.secondValue.value
        )
    }
    // The getFilter helpers read this string-keyed copy. The enum-keyed map is kept only for the
    // order column lookup.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // A missing or null order column falls back to DATE_DESC. A present value must match a
    // SourceTransactionOrderColumn constant name exactly, because valueOf throws
    // IllegalArgumentException for any other string.
    val column = parameters[SourceTransactionFilter.OrderColumn]?.value?.let {
        SourceTransactionOrderColumn.valueOf(it)
    } ?: SourceTransactionOrderColumn.DATE_DESC

    // The date range always comes from detailFilters with BETWEEN, not from the column filters.
    // Range fields take the first and second values, so an unset second value leaves the upper
    // bound null.
    return SourceTransactionListRequest(
        sourceId = sourceId,
        orderColumn = column,
        projectId = detailFilters.projectId,
        startDate = detailFilters.startDate,
        endDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        docNumber = filters.getFilterValue<Long>(SourceTransactionFilter.DocumentNumber),
        docNumberSecond = filters.getFilterSecondValue<Long>(SourceTransactionFilter.DocumentNumber),
        docNumberFilterType = filters.getFilterType(SourceTransactionFilter.DocumentNumber),
        explanation = filters.getFilterValue<String>(SourceTransactionFilter.Description),
        explanationFilterType = filters.getFilterType(SourceTransactionFilter.Description),
        debtorStart = filters.getFilterValue<Decimal>(SourceTransactionFilter.Debtor)?.toDecimal(),
        debtorEnd = filters.getFilterSecondValue<Decimal>(SourceTransactionFilter.Debtor)?.toDecimal(),
        debtorFilterType = filters.getFilterType(SourceTransactionFilter.Debtor),
        creditorStart = filters.getFilterValue<Decimal>(SourceTransactionFilter.Creditor)?.toDecimal(),
        creditorEnd = filters.getFilterSecondValue<Decimal>(SourceTransactionFilter.Creditor)?.toDecimal(),
        creditorFilterType = filters.getFilterType(SourceTransactionFilter.Creditor),
        balanceStart = filters.getFilterValue<Decimal>(SourceTransactionFilter.Balance)?.toDecimal(),
        balanceEnd = filters.getFilterSecondValue<Decimal>(SourceTransactionFilter.Balance)?.toDecimal(),
        balanceFilterType = filters.getFilterType(SourceTransactionFilter.Balance),
        diagnosis = filters.getFilterValue<String>(SourceTransactionFilter.Diagnosis),
        diagnosisFilterType = filters.getFilterType(SourceTransactionFilter.Diagnosis),
        refNumber = filters.getFilterValue<Long>(SourceTransactionFilter.Reference),
        refNumberSecond = filters.getFilterSecondValue<Long>(SourceTransactionFilter.Reference),
        refNumberFilterType = filters.getFilterType(SourceTransactionFilter.Reference)
    )
}
