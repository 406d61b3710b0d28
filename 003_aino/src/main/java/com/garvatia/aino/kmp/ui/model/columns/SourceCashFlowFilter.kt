/*
 * Lists the source cash-flow filter fields, each with an input type and a length cap, taking each
 * visible title from the matching SourceCashFlowColumn entry.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class SourceCashFlowFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    /**
     * OrderColumn and Type are the only hidden entries, and both have empty titles.
     */
    OrderColumn({ "" }, visibility = false),
    Type({ "" }, visibility =false),
    /**
     * No entry supplies a list, so each keeps the empty default.
     */
    Number(SourceCashFlowColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    DocumentNumber(SourceCashFlowColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(SourceCashFlowColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * The caps of 150 here and 200 for Description match those column widths; Project and the
     * non-text fields keep the default of 100.
     */
    AccountName(SourceCashFlowColumn.AccountName.titleKey, filterType = FilterFiledType.TEXT, maxLength = 150),
    ContactName(SourceCashFlowColumn.ContactName.titleKey, filterType = FilterFiledType.TEXT, maxLength = 150),
    Description(SourceCashFlowColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    AmountPrice(SourceCashFlowColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(SourceCashFlowColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
}
