/*
 * Lists the filter fields for the salary table. Each field takes its title lambda from the
 * matching SalaryColumn entry and sets a FilterFiledType that picks the input kind. Unset entries
 * fall back to an empty list, visible, type NONE and maxLength 100.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class SalaryFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = ArrayList(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {

    /**
     * OrderColumn has no matching SalaryColumn. It has an empty title and is the only entry with
     * visibility = false.
     */
    OrderColumn({ "" }, visibility = false),
    Number(SalaryColumn.Number.titleKey, filterType = FilterFiledType.NUMBER),
    DocumentNumber(SalaryColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Date(SalaryColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Description alone raises maxLength from the default 100 to 200.
     */
    Description(SalaryColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    AmountPrice(SalaryColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    Project(SalaryColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
}
