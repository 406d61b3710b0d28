/*
 * Lists the filter fields for the same table, with one entry per column in the same order. Each
 * visible entry borrows its label lambda from ProductCustomerVendorColumn, so a title change there
 * also shows up here. Each entry then picks a field type and, where needed, its own input limits.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

enum class ProductCustomerVendorFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = ArrayList(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
) : Filter {
    /**
     * This entry is hidden and has an empty title, so the # column gets no visible filter.
     */
    OrderColumn({ "" }, visibility = false),
    AccountingCode(
        titleKey = ProductCustomerVendorColumn.AccountingCode.titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L),
    ),
    Name(
        titleKey = ProductCustomerVendorColumn.Name.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150
    ),
    PurchaseAmount(
        titleKey = ProductCustomerVendorColumn.PurchaseAmount.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    SaleAmount(
        titleKey = ProductCustomerVendorColumn.SaleAmount.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    PurchaseTotal(
        titleKey = ProductCustomerVendorColumn.PurchaseTotal.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    SaleTotal(
        titleKey = ProductCustomerVendorColumn.SaleTotal.titleKey,
        filterType = FilterFiledType.PRICE
    )
}
