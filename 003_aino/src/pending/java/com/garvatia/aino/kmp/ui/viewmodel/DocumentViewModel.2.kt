package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.DocumentFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * Turns the on-screen filter state into a document list request. Any filter left without a value
 * becomes null in the request, and ordering falls back to DATE_DESC.
 */
fun Map<DocumentFilter, FilterMutableItem>.getDocumentRequest(): DocumentListRequest {
    // Each MutableState is read once here, so the request reflects the values at call time and
    // does not follow later edits.
    val parameters = this.mapValues { (_, value) ->
        FilterItem(
            value.filterType.value,
            value.value.value,
            value.secondValue.value
        )
    }
    // Filter values are looked up by the filter's string key
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // valueOf throws IllegalArgumentException unless the stored text is an exact enum name, so the
    // order and status entries must hold enum names. toLongOrNull turns non-numeric text into
    // null, which drops that bound. toBoolean gives true only for "true" in any letter case.
    return DocumentListRequest(
        null,
        null,
        orderColumn =
            parameters[DocumentFilter.OrderColumn]?.value?.let { DocumentOrderColumn.valueOf(it) }
                ?: DocumentOrderColumn.DATE_DESC,
        status = parameters[DocumentFilter.Status]?.value?.let { DocumentStatus.valueOf(it) },
        isLocked = filters[DocumentFilter.Lock.toString()]?.value?.toBoolean(),
        numberFrom = filters[DocumentFilter.Number.toString()]?.value?.toLongOrNull(),
        numberTo = filters[DocumentFilter.Number.toString()]?.secondValue?.toLongOrNull(),
        numberFilterType = getFilterType(filters, DocumentFilter.Number),
        referenceFrom = filters[DocumentFilter.Reference.toString()]?.value?.toLongOrNull(),
        referenceTo = filters[DocumentFilter.Reference.toString()]?.secondValue?.toLongOrNull(),
        referenceFilterType = getFilterType(filters, DocumentFilter.Reference),
        dateFrom = filters[DocumentFilter.Date.toString()]?.value?.toDate(),
        dateTo = filters[DocumentFilter.Date.toString()]?.secondValue?.toDate(),
        dateFilterType = getFilterType(filters, DocumentFilter.Date),
        description = filters[DocumentFilter.Description.toString()]?.value,
        descriptionFilterType = getFilterType(filters, DocumentFilter.Description),
        totalAmountPriceFrom = filters[DocumentFilter.AmountPrice.toString()]?.value?.toDecimalOrNull()?.toDecimal(),
        totalAmountPriceTo = filters[DocumentFilter.AmountPrice.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
        totalAmountPriceFilterType = getFilterType(filters, DocumentFilter.AmountPrice),
        project = filters[DocumentFilter.Project.toString()]?.value,
        projectFilterType = getFilterType(filters, DocumentFilter.Project)
    )
}

/**
 * Gives every filter read by getDocumentRequest a starting entry. Ordering starts at DATE_DESC,
 * and a null status leaves the status value unset.
 */
private fun createDocumentFilterConfigs(status: DocumentStatus?): Map<DocumentFilter, FilterMutableItem> =
    mutableStateMapOf(
        DocumentFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(DocumentOrderColumn.DATE_DESC.name)
        ),
        DocumentFilter.Status to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf(status?.name)
        ),
        DocumentFilter.Lock to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Number to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Reference to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        DocumentFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        DocumentFilter.AmountPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    )
