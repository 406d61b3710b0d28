/*
 * Lists the filterable fields of the transfer table, each with a FilterFiledType and a maxLength
 * that defaults to 100. Titles are taken directly from the matching TransferColumn entries, so a
 * changed column header also changes the filter label. The entries mirror TransferColumn without
 * Select and Order, and add OrderColumn.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class TransferFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = ArrayList(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    /**
     * OrderColumn is the only hidden entry and keeps the default filterType NONE; each entry's
     * default list argument is evaluated separately, so each entry gets its own empty list.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    Number(titleKey = TransferColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    DocumentNumber(titleKey = TransferColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(titleKey = TransferColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Description allows 200 characters and the two reference fields allow 50; every other entry
     * keeps 100.
     */
    Description(titleKey = TransferColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    From(titleKey = TransferColumn.From.titleKey, filterType = FilterFiledType.TEXT),
    ReferenceFrom(titleKey = TransferColumn.ReferenceFrom.titleKey, filterType = FilterFiledType.TEXT, maxLength = 50),
    To(titleKey = TransferColumn.To.titleKey, filterType = FilterFiledType.TEXT),
    ReferenceTo(titleKey = TransferColumn.ReferenceTo.titleKey, filterType = FilterFiledType.TEXT, maxLength = 50),
    AmountPrice(titleKey = TransferColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(titleKey = TransferColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
}
