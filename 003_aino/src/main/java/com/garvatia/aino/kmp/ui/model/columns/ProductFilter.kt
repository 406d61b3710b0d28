/*
 * Defines the product filters as enum entries implementing Filter, each carrying a composable
 * label lambda, an option list, a visibility flag, an input field type and input limits. The first
 * five are hidden with blank titles; the others reuse ProductColumn label lambdas, so filter
 * labels and column headings resolve from the same text.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Entries that omit a parameter get these defaults: visible, NONE, 100 characters and Decimal.ZERO
 * as maximum number. Each constant builds its list once, and every reader of that constant sees
 * the same instance.
 */
enum class ProductFilter(
    override val titleKey: @Composable (() -> String),
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO
) : Filter {
    OrderColumn(titleKey = { "" }, visibility = false),
    GroupId(titleKey = { "" }, visibility = false),
    ProductIds(titleKey = { "" }, visibility = false),
    Search(titleKey = { "" }, visibility = false),
    GroupSearch(titleKey = { "" }, visibility = false),

    /**
     * The options are copied from ProductFilterListType.entries when the enum initialises, giving
     * ALL, PRODUCT, SERVICE in declaration order.
     */
    ProductType(
        titleKey = { stringResource(TextKey.product_type) },
        list = ProductFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    InventoryType(
        titleKey = { stringResource(TextKey.stock_type) },
        list = InventoryFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    /**
     * Six characters fit exactly the upper bound 999999, the largest six-digit number.
     */
    AccountingCode(
        titleKey = ProductColumn.AccountingCode.titleKey,
        filterType = FilterFiledType.NUMBER,
        maxLength = 6,
        maxNumberValue = Decimal.of(999999L)
    ),
    GroupName(
        titleKey = ProductColumn.Group.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 40
    ),
    Name(
        titleKey = ProductColumn.Name.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    /**
     * With no maxLength given, product codes fall back to the default of 100 characters.
     */
    ProductCode(
        titleKey = ProductColumn.ProductCode.titleKey,
        filterType = FilterFiledType.TEXT
    ),
    Barcode(
        titleKey = ProductColumn.Barcode.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 1000
    ),
    MainUnit(
        titleKey = ProductColumn.MainUnit.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 30
    ),
    SubUnit(
        titleKey = ProductColumn.SubUnit.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 30
    ),
    SalePrice(
        titleKey = ProductColumn.SalesPrice.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    PurchasePrice(
        titleKey = ProductColumn.PurchasePrice.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    Amount(
        titleKey = ProductColumn.Amount.titleKey,
        filterType = FilterFiledType.DECIMAL_NUMBER
    ),
    Description(
        titleKey = ProductColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 500
    );
}
