/*
 * Lists the invoice filter fields as enum entries, each giving the Filter interface a title, an
 * option list, a visibility flag, an input type and a maxLength. Most titles reuse the matching
 * InvoiceColumn lambda, so a filter's label follows its column header. By default a field is
 * visible, has type NONE, has an empty list and has a maxLength of 100.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class InvoiceFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {

    /**
     * These two are the only entries with visibility = false, and their titles are blank.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    InvoiceType(titleKey = { "" }, visibility = false),
    /**
     * Status gets its own mutable copy of every InvoiceStatusFilterListType entry. Every other
     * entry gets a separate empty list, because the default is evaluated on each constructor call.
     */
    Status(
        titleKey = InvoiceColumn.Status.titleKey,
        list = InvoiceStatusFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    DocumentNumber(titleKey = InvoiceColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    InvoiceNumber(titleKey = InvoiceColumn.InvoiceNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(titleKey = InvoiceColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    Reference(titleKey = InvoiceColumn.Reference.titleKey, filterType = FilterFiledType.TEXT),
    /**
     * ContactName is the only entry that raises maxLength, from 100 to 150.
     */
    ContactName(
        titleKey = InvoiceColumn.ContactName.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150
    ),
    TotalPrice(titleKey = InvoiceColumn.TotalPrice.titleKey, filterType = FilterFiledType.PRICE),
    TotalCheckout(titleKey = InvoiceColumn.TotalCheckout.titleKey, filterType = FilterFiledType.PRICE),
    Remaining(titleKey = InvoiceColumn.Remaining.titleKey, filterType = FilterFiledType.PRICE),
    DueDate(titleKey = InvoiceColumn.DueDate.titleKey, filterType = FilterFiledType.DATE),
    Project(titleKey = InvoiceColumn.Project.titleKey, filterType = FilterFiledType.TEXT);
}
