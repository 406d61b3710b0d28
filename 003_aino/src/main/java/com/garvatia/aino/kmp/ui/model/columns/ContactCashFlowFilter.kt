/*
 * Defines the filters for the contact cash flow table, each with a field type and a maximum input
 * length. The visible filters take their titles from ContactCashFlowColumn, so a filter label
 * always matches its column header.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ContactCashFlowFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    /**
     * OrderColumn and Type have empty titles and visibility false, and they have no counterpart in
     * ContactCashFlowColumn.
     */
    OrderColumn({ "" }, visibility = false),
    Type({ "" }, visibility = false),
    /**
     * A default argument is evaluated on each constructor call, so every entry gets its own empty
     * mutableListOf() unless it passes a list.
     */
    Number(ContactCashFlowColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    DocumentNumber(ContactCashFlowColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(ContactCashFlowColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Description is the only filter that raises maxLength, from the default 100 to 200.
     */
    Description(ContactCashFlowColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    AmountPrice(ContactCashFlowColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(ContactCashFlowColumn.Project.titleKey, filterType = FilterFiledType.TEXT),
    InvoiceNumber(ContactCashFlowColumn.InvoiceNumber.titleKey, filterType = FilterFiledType.NUMBER)
}
