/*
 * Maps each sortable column of the trade table to two data-layer order values, one ascending and
 * one descending, and reuses the column's composable title as the sort label. There are seven
 * entries, one for every column except Order, and they follow the column enum's declaration order.
 * Each sortASC and sortDESC is taken from ContactProductTradeOrderColumn but stored as the general
 * OrderColumn type.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ContactProductTradeOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Any OrderColumn value fits these two fields, so the compiler will not catch an order constant
 * taken from another table or a swapped ASC/DESC pair.
 */
enum class ContactProductTradeSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * For example, sorting this column descending resolves to ACCOUNTING_CODE_DESC.
     */
    AccountingCode(
        titleKey = ContactProductTradeColumn.AccountingCode.titleKey,
        sortASC = ContactProductTradeOrderColumn.ACCOUNTING_CODE_ASC,
        sortDESC = ContactProductTradeOrderColumn.ACCOUNTING_CODE_DESC
    ),
    Category(
        titleKey = ContactProductTradeColumn.Category.titleKey,
        sortASC = ContactProductTradeOrderColumn.CATEGORY_ASC,
        sortDESC = ContactProductTradeOrderColumn.CATEGORY_DESC
    ),
    Product(
        titleKey = ContactProductTradeColumn.Product.titleKey,
        sortASC = ContactProductTradeOrderColumn.PRODUCT_ASC,
        sortDESC = ContactProductTradeOrderColumn.PRODUCT_DESC
    ),
    /**
     * The Amount entries sort the purchase and sales counts, while the Total entries further down
     * sort the summed values.
     */
    PurchaseAmount(
        titleKey = ContactProductTradeColumn.PurchaseAmount.titleKey,
        sortASC = ContactProductTradeOrderColumn.PURCHASE_AMOUNT_ASC,
        sortDESC = ContactProductTradeOrderColumn.PURCHASE_AMOUNT_DESC
    ),
    SaleAmount(
        titleKey = ContactProductTradeColumn.SaleAmount.titleKey,
        sortASC = ContactProductTradeOrderColumn.SALE_AMOUNT_ASC,
        sortDESC = ContactProductTradeOrderColumn.SALE_AMOUNT_DESC
    ),
    PurchaseTotal(
        titleKey = ContactProductTradeColumn.PurchaseTotal.titleKey,
        sortASC = ContactProductTradeOrderColumn.PURCHASE_TOTAL_ASC,
        sortDESC = ContactProductTradeOrderColumn.PURCHASE_TOTAL_DESC
    ),
    /**
     * This entry ends the constant list, so a new sortable column needs its own pair of order
     * constants and an entry here.
     */
    SaleTotal(
        titleKey = ContactProductTradeColumn.SaleTotal.titleKey,
        sortASC = ContactProductTradeOrderColumn.SALE_TOTAL_ASC,
        sortDESC = ContactProductTradeOrderColumn.SALE_TOTAL_DESC
    );
}
