/*
 * Defines the filterable fields of the other cash flow table as Filter constants. Each one carries
 * a title provider, a field type that picks the input kind, a maximum input length and a
 * visibility flag. Visible entries reuse the titles of the matching OtherCashFlowColumn entries,
 * so a filter's label matches its column heading.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class OtherCashFlowFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {

    /**
     * These hidden entries have empty titles and keep the default NONE field type.
     */
    OrderColumn({""}, visibility = false),
    Type({""}, visibility = false),
    Number(OtherCashFlowColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    DocumentNumber(OtherCashFlowColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(OtherCashFlowColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * This is the only entry that raises maxLength above the default of 100.
     */
    Description(OtherCashFlowColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    AmountPrice(OtherCashFlowColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(OtherCashFlowColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
    ;
}
