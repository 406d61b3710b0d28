/*
 * Maps each sortable table column to a pair of ProductCustomerVendorOrderColumn values, one for
 * the ascending sort and one for the descending sort. Titles are shared with
 * ProductCustomerVendorColumn. Six of the seven columns appear here. The # Order column has no
 * entry, so it cannot be picked as a sort option.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductCustomerVendorOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ProductCustomerVendorSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Arguments are passed by position in the order title, ascending, descending. Swapping the
     * last two would invert the sort direction shown for that title.
     */
    AccountingCode(
        ProductCustomerVendorColumn.AccountingCode.titleKey,
        ProductCustomerVendorOrderColumn.ACCOUNTING_CODE_ASC,
        ProductCustomerVendorOrderColumn.ACCOUNTING_CODE_DESC
    ),
    Name(
        ProductCustomerVendorColumn.Name.titleKey,
        ProductCustomerVendorOrderColumn.NAME_ASC,
        ProductCustomerVendorOrderColumn.NAME_DESC
    ),
    PurchaseAmount(
        ProductCustomerVendorColumn.PurchaseAmount.titleKey,
        ProductCustomerVendorOrderColumn.PURCHASE_AMOUNT_ASC,
        ProductCustomerVendorOrderColumn.PURCHASE_AMOUNT_DESC
    ),
    SaleAmount(
        ProductCustomerVendorColumn.SaleAmount.titleKey,
        ProductCustomerVendorOrderColumn.SALE_AMOUNT_ASC,
        ProductCustomerVendorOrderColumn.SALE_AMOUNT_DESC
    ),
    PurchaseTotal(
        ProductCustomerVendorColumn.PurchaseTotal.titleKey,
        ProductCustomerVendorOrderColumn.PURCHASE_TOTAL_ASC,
        ProductCustomerVendorOrderColumn.PURCHASE_TOTAL_DESC
    ),
    SaleTotal(
        ProductCustomerVendorColumn.SaleTotal.titleKey,
        ProductCustomerVendorOrderColumn.SALE_TOTAL_ASC,
        ProductCustomerVendorOrderColumn.SALE_TOTAL_DESC
    ),
}
