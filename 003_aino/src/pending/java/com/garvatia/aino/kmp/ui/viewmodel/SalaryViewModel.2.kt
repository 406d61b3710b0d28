package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

fun Map<SalaryFilter, FilterMutableItem>.getSalaryRequest(): SalaryListRequest {
    // Snapshot the current state of every mutable filter
    val parameters = mapValues {
        // Reading each holder's current value here means later edits to the mutable filters do not
        // change a request already built.
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }
    // Filters are looked up by the string form of their key
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()
    // A missing order value falls back to DATE_DESC, but valueOf throws IllegalArgumentException
    // for any text that is not an exact SalaryOrderColumn constant name.
    val column = parameters[SalaryFilter.OrderColumn]?.value?.let { SalaryOrderColumn.valueOf(it) }
        ?: SalaryOrderColumn.DATE_DESC
    // Arguments are positional and must follow the SalaryListRequest constructor order. Text that
    // fails to parse as a number or decimal becomes null rather than failing.
    return SalaryListRequest(
        null,
        null,
        column,
        filters[SalaryFilter.Number.toString()]?.value?.toLongOrNull(),
        filters[SalaryFilter.Number.toString()]?.secondValue?.toLongOrNull(),
        filters.getFilterType(SalaryFilter.Number),
        filters[SalaryFilter.DocumentNumber.toString()]?.value?.toLongOrNull(),
        filters[SalaryFilter.DocumentNumber.toString()]?.secondValue?.toLongOrNull(),
        filters.getFilterType(SalaryFilter.DocumentNumber),
        filters[SalaryFilter.Date.toString()]?.value?.toDate(),
        filters[SalaryFilter.Date.toString()]?.secondValue?.toDate(),
        filters.getFilterType(SalaryFilter.Date),
        filters[SalaryFilter.Description.toString()]?.value,
        filters.getFilterType(SalaryFilter.Description),
        filters[SalaryFilter.AmountPrice.toString()]?.value?.toDecimalOrNull()?.toDecimal(),
        filters[SalaryFilter.AmountPrice.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
        filters.getFilterType(SalaryFilter.AmountPrice),
        filters[SalaryFilter.Project.toString()]?.value,
        filters.getFilterType(SalaryFilter.Project),
    )
}
