/*
 * Defines the filter choices for the product transaction table as an enum of `Filter` entries.
 * Most entries reuse the matching `ProductTransactionColumn` title, so a filter and its column
 * show the same label. Each entry's `FilterFiledType` picks the input kind, and `maxLength` caps
 * typed input at 100 characters unless the entry sets its own.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ProductTransactionFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = listOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) :
    Filter {
    /**
     * This entry is hidden through `visibility = false` and has no column title, unlike every
     * other entry here.
     */
    OrderColumn({ "" }, visibility = false),
    DocumentNumber(
        ProductTransactionColumn.DocumentNumber.titleKey,
        filterType = FilterFiledType.NUMBER,
    ),
    /**
     * Free-text fields set their own limits, 255 here and 150 for `Person`, instead of the default
     * 100.
     */
    Description(
        ProductTransactionColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 255
    ),
    Person(
        ProductTransactionColumn.Person.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150
    ),
    /**
     * `Input`, `Output` and `Balance` take decimal quantities, while `Amount` and `UnitPrice`
     * below use the `PRICE` type.
     */
    Input(
        ProductTransactionColumn.Input.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    Output(
        ProductTransactionColumn.Output.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    Balance(
        ProductTransactionColumn.Balance.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    Amount(ProductTransactionColumn.Amount.titleKey, filterType = FilterFiledType.PRICE),
    UnitPrice(ProductTransactionColumn.UnitPrice.titleKey, filterType = FilterFiledType.PRICE),
}
