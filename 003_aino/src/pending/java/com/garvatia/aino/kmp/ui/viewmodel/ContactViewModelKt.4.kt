package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ContactOtherOrderColumn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactOtherFilter
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

// Builds the ContactOtherListRequest from the contact-other filter map and the detail filters.
internal fun Map<ContactOtherFilter, FilterMutableItem>.getContactOtherRequest(
    contactId: Long?,
    detailFilters: ContactDetailFilterState,
    accountId: Long?,
): ContactOtherListRequest {
    val filterState = this
    // Copies the current state values into plain FilterItem objects, so the request reflects this
    // moment only.
    val filter = filterState.mapValues { (_, value) ->
        FilterItem(
            filterType = value.filterType.value,
            value = value.value.value,
            secondValue = value.secondValue.value,
        )
    }

    // The lookups below key this map by each filter's toString(), so these keys must be built the
    // same way.
    val map = filter.mapKeys { it.key.toString() }.toMutableMap()

    // A missing entry or null value falls back to DATE_DESC, but any other text must exactly match
    // a constant name, or valueOf throws IllegalArgumentException.
    val orderColumn = filter[ContactOtherFilter.OrderColumn]?.value?.let { ContactOtherOrderColumn.valueOf(it) }
        ?: ContactOtherOrderColumn.DATE_DESC

    val projectId = detailFilters.projectId
    val fromDate = detailFilters.startDate
    val toDate = detailFilters.endDate
    // The date range always uses BETWEEN and comes only from detailFilters, never from the filter
    // map.
    val invoiceDateType = FilterType.BETWEEN

    val descriptionLike = map[ContactOtherFilter.Description.toString()]?.value
    val descriptionLikeType = map.getFilterType(ContactOtherFilter.Description)

    // Text that does not parse as a decimal becomes null, so that bound is left out instead of
    // failing.
    val debtor = map[ContactOtherFilter.Debtor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val debtorType = map.getFilterType(ContactOtherFilter.Debtor)
    val debtor2 = map[ContactOtherFilter.Debtor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()

    val creditor = map[ContactOtherFilter.Creditor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val creditorType = map.getFilterType(ContactOtherFilter.Creditor)
    val creditor2 = map[ContactOtherFilter.Creditor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()

    val balance = map[ContactOtherFilter.Balance.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val balanceType = map.getFilterType(ContactOtherFilter.Balance)
    val balance2 = map[ContactOtherFilter.Balance.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()

    // The Diagnosis filter supplies descriptionMoreType.
    val descriptionMoreType = map[ContactOtherFilter.Diagnosis.toString()]?.value
    val descriptionMoreTypeType = map.getFilterType(ContactOtherFilter.Diagnosis)

    return ContactOtherListRequest(
        contactId = contactId,
        accountId = accountId,
        order = orderColumn,
        projectId = projectId,
        fromDate = fromDate,
        toDate = toDate,
        invoiceDateType = invoiceDateType,
        descriptionLike = descriptionLike,
        descriptionLikeType = descriptionLikeType,
        debtor = debtor,
        debtor2 = debtor2,
        debtorType = debtorType,
        creditor = creditor,
        creditor2 = creditor2,
        creditorType = creditorType,
        balance = balance,
        balance2 = balance2,
        balanceType = balanceType,
        descriptionMoreType = descriptionMoreType,
        descriptionMoreTypeType = descriptionMoreTypeType,
    )
}
