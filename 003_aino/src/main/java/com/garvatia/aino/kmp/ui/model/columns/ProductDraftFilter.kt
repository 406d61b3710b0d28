/*
 * Lists the filter fields for the product draft table. Titles reuse the lambdas of the matching
 * ProductDraftColumn entries, so filter labels read the same as the headers. Date has no entry
 * here, so it cannot be filtered.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ProductDraftFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    /**
     * Hidden entry with an empty title that keeps the default NONE filter type.
     */
    OrderColumn({ "" }, visibility = false),
    /**
     * The text filters get their own length caps of 255 and 150, while the numeric entries keep
     * the default of 100.
     */
    Description(
        titleKey = ProductDraftColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 255
    ),
    Person(
        titleKey = ProductDraftColumn.Person.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150
    ),
    Input(
        titleKey = ProductDraftColumn.Input.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    Output(
        titleKey = ProductDraftColumn.Output.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    Amount(
        titleKey = ProductDraftColumn.Amount.titleKey,
        filterType = FilterFiledType.PRICE
    );
}
