package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

// Builds the contact cash-flow list request from the filter map, reading each filter's value and second value.
fun Map<ContactCashFlowFilter, FilterMutableItem>.getContactCashFlowRequest(
    type: CashFlowType,
    listType: CashFlowListType = CashFlowListType.ALL,
    direction: CashFlowDirection = CashFlowDirection.RECEIVE,
): CashFlowListRequest {
    // Entries are looked up by the filter's toString() key.
    val filters = toFilterItems()
    // An unknown or outdated column name makes valueOf throw; runCatching turns that into null so
    // the list falls back to DATE_DESC.
    val orderColumn = filters[ContactCashFlowFilter.OrderColumn.toString()]?.value?.let {
        runCatching { CashFlowOrderColumn.valueOf(it) }.getOrNull()
    } ?: CashFlowOrderColumn.DATE_DESC
    // Range filters keep the lower bound in value and the upper bound in secondValue. Non-numeric
    // text gives null, which leaves that bound open.
    val numberFrom = filters[ContactCashFlowFilter.Number.toString()]?.value?.toLongOrNull()
    val numberTo = filters[ContactCashFlowFilter.Number.toString()]?.secondValue?.toLongOrNull()
    val numberComparison = filters.getFilterType(ContactCashFlowFilter.Number)
    val documentNumberFrom =
        filters[ContactCashFlowFilter.DocumentNumber.toString()]?.value?.toLongOrNull()
    val documentNumberTo =
        filters[ContactCashFlowFilter.DocumentNumber.toString()]?.secondValue?.toLongOrNull()
    val documentNumberComparison = filters.getFilterType(ContactCashFlowFilter.DocumentNumber)
    val dateFrom = filters[ContactCashFlowFilter.Date.toString()]?.value?.toDate()
    val dateTo = filters[ContactCashFlowFilter.Date.toString()]?.secondValue?.toDate()
    val dateComparison = filters.getFilterType(ContactCashFlowFilter.Date)
    val descriptionValue = filters[ContactCashFlowFilter.Description.toString()]?.value
    val descriptionComparison = filters.getFilterType(ContactCashFlowFilter.Description)
    // Text that doesn't parse as a decimal becomes null here, so toDecimal only runs on a parsed
    // value.
    val amountPriceFrom = filters[ContactCashFlowFilter.AmountPrice.toString()]?.value
        ?.toDecimalOrNull()?.toDecimal()
    val amountPriceTo = filters[ContactCashFlowFilter.AmountPrice.toString()]?.secondValue
        ?.toDecimalOrNull()?.toDecimal()
    val amountPriceComparison = filters.getFilterType(ContactCashFlowFilter.AmountPrice)
    val projectId = filters[ContactCashFlowFilter.Project.toString()]?.value
    val projectComparison = filters.getFilterType(ContactCashFlowFilter.Project)
    val invoiceNumberFrom =
        filters[ContactCashFlowFilter.InvoiceNumber.toString()]?.value?.toLongOrNull()
    val invoiceNumberTo =
        filters[ContactCashFlowFilter.InvoiceNumber.toString()]?.secondValue?.toLongOrNull()
    val invoiceNumberComparison = filters.getFilterType(ContactCashFlowFilter.InvoiceNumber)
    // Arguments are positional, so their order must match the CashFlowListRequest constructor, and
    // the nulls fill slots this filter set doesn't supply. Several neighbours share a type (the
    // Long bounds), so a swap would still compile but filter the wrong field.
    return CashFlowListRequest(
        null,
        null,
        orderColumn,
        type,
        listType,
        direction,
        numberFrom,
        numberTo,
        numberComparison,
        documentNumberFrom,
        documentNumberTo,
        documentNumberComparison,
        dateFrom,
        dateTo,
        dateComparison,
        null,
        null,
        null,
        null,
        descriptionValue,
        descriptionComparison,
        amountPriceFrom,
        amountPriceTo,
        amountPriceComparison,
        projectId,
        projectComparison,
        invoiceNumberFrom,
        invoiceNumberTo,
        invoiceNumberComparison,
    )
}
