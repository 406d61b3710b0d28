package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ContactTransactionOrderColumn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionFilter
import com.garvatia.aino.utils.toDecimal

import io.github.kormium.decimal.Decimal

// Builds the contact transaction list request from the filter map and the detail filters.
fun Map<ContactTransactionFilter, FilterMutableItem>.getContactTransactionRequest(
    contactId: Long?, detailFilters: ContactDetailFilterState
): ContactTransactionListRequest {
    // Reads the current value of each field's filter type, value and second value when this is
    // called, so later edits to the mutable items do not change this request.
    val parameters = mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }
    // The getFilter helpers below are called on this map, whose keys are each filter's toString()
    // form; a filter absent from the receiver is absent here too.
    val filterList = parameters.mapKeys { it.key.toString() }.toMutableMap()
    val orderColumn = parameters[ContactTransactionFilter.OrderColumn]?.value?.let {
        // A missing entry or a null value falls back to DATE_DESC, but a stored name that matches
        // no ContactTransactionOrderColumn constant makes valueOf throw IllegalArgumentException.
        ContactTransactionOrderColumn.valueOf(it)
    } ?: ContactTransactionOrderColumn.DATE_DESC
    // Project and date range come from detailFilters, not from the column filter map.
    val projectId = detailFilters.projectId
    val startDate = detailFilters.startDate
    val endDate = detailFilters.endDate
    // The date range is always sent as BETWEEN, whatever filter types the columns use.
    val dateFilterType = FilterType.BETWEEN
    // Each column filter yields a first value, an optional second value and its filter type.
    val docNumber = filterList.getFilterValue<Long>(ContactTransactionFilter.DocumentNumber)
    val docNumber2 = filterList.getFilterSecondValue<Long>(ContactTransactionFilter.DocumentNumber)
    val docNumberFilterType = filterList.getFilterType(ContactTransactionFilter.DocumentNumber)
    val description = filterList.getFilterValue<String>(ContactTransactionFilter.Description)
    val descriptionFilterType = filterList.getFilterType(ContactTransactionFilter.Description)
    val price = filterList.getFilterValue<Decimal>(ContactTransactionFilter.Debtor)?.toDecimal()
    val price2 = filterList.getFilterSecondValue<Decimal>(ContactTransactionFilter.Debtor)?.toDecimal()
    val priceFilterType = filterList.getFilterType(ContactTransactionFilter.Debtor)
    val price3 = filterList.getFilterValue<Decimal>(ContactTransactionFilter.Creditor)?.toDecimal()
    val price4 = filterList.getFilterSecondValue<Decimal>(ContactTransactionFilter.Creditor)?.toDecimal()
    val priceFilterType2 = filterList.getFilterType(ContactTransactionFilter.Creditor)
    val price5 = filterList.getFilterValue<Decimal>(ContactTransactionFilter.Balance)?.toDecimal()
    val price6 = filterList.getFilterSecondValue<Decimal>(ContactTransactionFilter.Balance)?.toDecimal()
    val priceFilterType3 = filterList.getFilterType(ContactTransactionFilter.Balance)
    val note = filterList.getFilterValue<String>(ContactTransactionFilter.Diagnosis)
    val noteFilterType = filterList.getFilterType(ContactTransactionFilter.Diagnosis)
    val reference = filterList.getFilterValue<Long>(ContactTransactionFilter.Reference)
    val reference2 = filterList.getFilterSecondValue<Long>(ContactTransactionFilter.Reference)
    val referenceFilterType = filterList.getFilterType(ContactTransactionFilter.Reference)
    return ContactTransactionListRequest(
        contactId = contactId,
        filterColumn = orderColumn,
        projectId = projectId,
        dateFrom = startDate,
        dateTo = endDate,
        dateFilterType = dateFilterType,
        docNumber = docNumber,
        docNumber2 = docNumber2,
        docNumberFilterType = docNumberFilterType,
        description = description,
        descriptionFilterType = descriptionFilterType,
        price = price,
        price2 = price2,
        priceFilterType = priceFilterType,
        debtor = price3,
        debtor2 = price4,
        debtorFilterType = priceFilterType2,
        balance = price5,
        balance2 = price6,
        balanceFilterType = priceFilterType3,
        note = note,
        noteFilterType = noteFilterType,
        reference = reference,
        reference2 = reference2,
        referenceFilterType = referenceFilterType
    )
}
