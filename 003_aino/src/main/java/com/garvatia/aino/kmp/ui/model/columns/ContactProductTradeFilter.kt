/*
 * Lists one filter per table column, in the same order as the column enum, and takes each title
 * from the matching column so that filter labels match the headers. filterType picks the input
 * kind for each field, while maxLength and maxNumberValue carry its limits.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

/**
 * The list default is evaluated on each constructor call, so each entry gets its own empty list,
 * and maxNumberValue falls back to ZERO wherever it is not given.
 */
enum class ContactProductTradeFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO
) : Filter {
    /**
     * Mirrors the Order column with an empty title and visibility false.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    /**
     * maxLength 6 and maxNumberValue 999999 agree, because 999999 is the largest number with six
     * digits.
     */
    AccountingCode(
        titleKey = ContactProductTradeColumn.AccountingCode.titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L)
    ),
    Category(titleKey = ContactProductTradeColumn.Category.titleKey, filterType = FilterFiledType.TEXT),
    /**
     * Product raises maxLength to 200 from the default of 100.
     */
    Product(
        titleKey = ContactProductTradeColumn.Product.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    /**
     * Count fields use DECIMAL_NUMBER and the totals below use PRICE; none of these four sets
     * maxNumberValue, so it stays ZERO.
     */
    PurchaseAmount(titleKey = ContactProductTradeColumn.PurchaseAmount.titleKey, filterType = FilterFiledType.DECIMAL_NUMBER),
    SaleAmount(titleKey = ContactProductTradeColumn.SaleAmount.titleKey, filterType = FilterFiledType.DECIMAL_NUMBER),
    PurchaseTotal(titleKey = ContactProductTradeColumn.PurchaseTotal.titleKey, filterType = FilterFiledType.PRICE),
    SaleTotal(titleKey = ContactProductTradeColumn.SaleTotal.titleKey, filterType = FilterFiledType.PRICE);
}
