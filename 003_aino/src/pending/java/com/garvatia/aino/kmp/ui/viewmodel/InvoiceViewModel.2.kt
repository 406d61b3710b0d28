package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceFilter
import com.garvatia.aino.kmp.ui.model.columns.WasteInvoiceFilter

// Builds the filter configuration maps for invoices and waste invoices and converts
// mutable filter items into plain filter items keyed by the filter's name.

fun createMainInvoiceFilterConfigs (
    type: InvoiceType
): Map<InvoiceFilter, FilterMutableItem> = mutableStateMapOf(
    InvoiceFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
    InvoiceFilter.InvoiceType to FilterMutableItem(
        value = mutableStateOf(type.name),
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    InvoiceFilter.Status to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.InvoiceNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Reference to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    InvoiceFilter.ContactName to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    InvoiceFilter.TotalPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.TotalCheckout to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Remaining to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.DueDate to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
)

/**
 * The invoice type is fixed to "WASTE" with EQUALS rather than taken as a parameter. Each call
 * builds new state objects, so separate callers never share filter state. Sorting starts at
 * "DATE_DESC", as in the main invoice configs.
 */
fun createWasteInvoiceFilterConfigs (): Map<WasteInvoiceFilter, FilterMutableItem> = mutableStateMapOf(
    WasteInvoiceFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
    WasteInvoiceFilter.InvoiceType to FilterMutableItem(
        value = mutableStateOf("WASTE"),
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    WasteInvoiceFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.InvoiceNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    WasteInvoiceFilter.TotalPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
)

/**
 * Copies each mutable item's current filter type, value and second value into a plain FilterItem,
 * keyed by the filter's toString().
 */
private fun Map<out Filter, FilterMutableItem>.toFilterItems() : MutableMap<String, FilterItem> {
    // Values are read once here, so later edits to the mutable state do not reach the returned
    // map. If two filters give the same toString(), mapKeys keeps only the last one in iteration
    // order. An empty input gives an empty map.
    return this.mapValues { (_, item) ->
        FilterItem(
            filterType = item.filterType.value,
            value = item.value.value,
            secondValue = item.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()
}
