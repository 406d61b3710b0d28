package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf

import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportFilter
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

import io.github.kormium.decimal.Decimal

/**
 * Numeric filters start with EQUALS selected.
 */
internal fun numberFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Text filters start with CONTAINS selected.
 */
internal fun textFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Dates and the project come from topFilters, not from this map.
 */
fun Map<DebtorCreditorReportFilter, FilterMutableItem>.toDebtorCreditorReportRequest(
    topFilters: SourceDetailFilterState,
    displayType: DebtorCreditorReportDisplayType,
): DebtorCreditorReportRequest {
    // Reads each filter's current state once, so the request holds plain values rather than the
    // mutable state objects.
    val values =
        this.mapValues { entry ->
            FilterItem(
                entry.value.filterType.value,
                entry.value.value.value,
                entry.value.secondValue.value
            )
        }
    // Filter items keyed by the filter's string name
    val filters =
        values.mapKeys { entry ->
            entry.key.toString()
        }.toMutableMap()
    // A missing entry or null value falls back to CODE_ASC, but any other text must exactly match
    // a DebtorCreditorReportOrderColumn constant name, or valueOf throws IllegalArgumentException.
    val order = values[DebtorCreditorReportFilter.OrderColumn]?.value
        ?.let { DebtorCreditorReportOrderColumn.valueOf(it) } ?: DebtorCreditorReportOrderColumn.CODE_ASC

    // Each filter's value is the "from" bound and secondValue the "to" bound. Code text that is
    // not a whole number becomes null. For the role flags, "true" in any case gives true, other
    // text gives false, and an absent filter gives null.
    return DebtorCreditorReportRequest(
        order = order,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        nodeId = topFilters.projectId,
        displayType = displayType,
        codeFrom = filters[DebtorCreditorReportFilter.Code.toString()]?.value?.toLongOrNull(),
        codeTo = filters[DebtorCreditorReportFilter.Code.toString()]?.secondValue?.toLongOrNull(),
        codeFilterType = getFilterType(filters, DebtorCreditorReportFilter.Code),
        categoryId = filters[DebtorCreditorReportFilter.Category.toString()]?.value,
        categoryFilterType = getFilterType(filters, DebtorCreditorReportFilter.Category),
        name = filters[DebtorCreditorReportFilter.Name.toString()]?.value,
        nameFilterType = getFilterType(filters, DebtorCreditorReportFilter.Name),
        phone = filters[DebtorCreditorReportFilter.Phone.toString()]?.value,
        phoneFilterType = getFilterType(filters, DebtorCreditorReportFilter.Phone),
        mobile = filters[DebtorCreditorReportFilter.Mobile.toString()]?.value,
        mobileFilterType = getFilterType(filters, DebtorCreditorReportFilter.Mobile),
        isSupplier = filters[DebtorCreditorReportFilter.Supplier.toString()]?.value?.toBoolean(),
        isCustomer = filters[DebtorCreditorReportFilter.Customer.toString()]?.value?.toBoolean(),
        isShareholder = filters[DebtorCreditorReportFilter.Shareholder.toString()]?.value?.toBoolean(),
        isEmployee = filters[DebtorCreditorReportFilter.Employee.toString()]?.value?.toBoolean(),
        debtorFrom = filters.toDebtorCreditorReportRequestDecimal(DebtorCreditorReportFilter.Debtor),
        debtorTo = filters.toDebtorCreditorReportRequestSecondDecimal(DebtorCreditorReportFilter.Debtor),
        debtorFilterType = getFilterType(filters, DebtorCreditorReportFilter.Debtor),
        creditorFrom = filters.toDebtorCreditorReportRequestDecimal(DebtorCreditorReportFilter.Creditor),
        creditorTo = filters.toDebtorCreditorReportRequestSecondDecimal(DebtorCreditorReportFilter.Creditor),
        creditorFilterType = getFilterType(filters, DebtorCreditorReportFilter.Creditor),
        balanceFrom = filters.toDebtorCreditorReportRequestDecimal(DebtorCreditorReportFilter.Balance),
        balanceTo = filters.toDebtorCreditorReportRequestSecondDecimal(DebtorCreditorReportFilter.Balance),
        balanceFilterType = getFilterType(filters, DebtorCreditorReportFilter.Balance),
    )
}

/**
 * Parses the first value as the lower bound. Text that does not parse gives null instead of
 * throwing.
 */
private fun Map<String, FilterItem>.toDebtorCreditorReportRequestDecimal(filter: DebtorCreditorReportFilter): Decimal? =
    this[filter.toString()]?.value?.toDecimalOrNull()?.toDecimal()

/**
 * Same parsing as the first value, applied to secondValue as the upper bound.
 */
private fun Map<String, FilterItem>.toDebtorCreditorReportRequestSecondDecimal(filter: DebtorCreditorReportFilter): Decimal? =
    this[filter.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
