package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * The period and project come from topFilters. Every other criterion comes from this map's
 * filters.
 */
fun Map<CapitalStatementReportFilter, FilterMutableItem>.toCapitalStatementReportRequest(
    topFilters: SourceDetailFilterState
): CapitalStatementReportRequest {
    // This copies the current filter type and both values of every filter. Keys become the
    // filter's toString(), so every lookup below must use the same string form.
    val fields = this.mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()
    return CapitalStatementReportRequest(
        orderColumn = fields[CapitalStatementReportFilter.OrderColumn.toString()]?.value?.let {
            // A stored order column that is not the exact name of a
            // CapitalStatementReportOrderColumn constant makes valueOf throw. A missing entry or a
            // null value falls back to DATE_ASC.
            CapitalStatementReportOrderColumn.valueOf(
                it
            )
        } ?: CapitalStatementReportOrderColumn.DATE_ASC,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,

        dateFrom = fields[CapitalStatementReportFilter.Date.toString()]?.value?.toDate(),
        dateTo = fields[CapitalStatementReportFilter.Date.toString()]?.secondValue?.toDate(),
        dateType = fields.getFilterType(CapitalStatementReportFilter.Date),

        personTitle = fields[CapitalStatementReportFilter.Person.toString()]?.value,
        personType = fields.getFilterType(CapitalStatementReportFilter.Person),

        description = fields[CapitalStatementReportFilter.Description.toString()]?.value,
        descriptionType = fields.getFilterType(CapitalStatementReportFilter.Description),

        amountFrom = fields[CapitalStatementReportFilter.Amount.toString()]?.value?.toDecimalOrNull()
            ?.toDecimal(),
        amountTo = fields[CapitalStatementReportFilter.Amount.toString()]?.secondValue?.toDecimalOrNull()
            ?.toDecimal(),
        amountType = fields.getFilterType(CapitalStatementReportFilter.Amount),
    )
}
