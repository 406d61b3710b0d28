/*
 * Lists the filter fields of the waste invoice table, each with a title, input type, maximum
 * length and visibility. Visible filters reuse the WasteInvoiceColumn titles, so their labels
 * match the table headers.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

import java.util.ArrayList

/**
 * The default list is a new ArrayList built for each constant. Because enum constants live for the
 * whole process, anything added to a list stays there.
 */
enum class WasteInvoiceFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = ArrayList(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    /**
     * OrderColumn and InvoiceType are hidden, have empty titles and keep filter type NONE, so
     * neither gets a visible input.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    InvoiceType(titleKey = { "" }, visibility = false),
    DocumentNumber(titleKey = WasteInvoiceColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    InvoiceNumber(titleKey = WasteInvoiceColumn.InvoiceNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(titleKey = WasteInvoiceColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Description raises maxLength from the default of 100 to 500. It is the only entry that
     * changes the limit.
     */
    Description(
        titleKey = WasteInvoiceColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 500
    ),
    TotalPrice(titleKey = WasteInvoiceColumn.TotalPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(titleKey = WasteInvoiceColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
}
