/*
 * Lists the sort options for the product table. Each option pairs a label with one ascending and
 * one descending ProductOrderColumn value. Every entry except Id reuses the label lambda of the
 * ProductColumn entry with the same name, so the labels stay in step with those entries.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProductSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Id builds its own label from TextKey.entry_order instead of borrowing one from
     * ProductColumn.
     */
    Id(
        { stringResource(TextKey.entry_order) },
        ProductOrderColumn.ID_ASC,
        ProductOrderColumn.ID_DESC
    ),
    AccountingCode(
        ProductColumn.AccountingCode.titleKey,
        ProductOrderColumn.ACCOUNTING_CODE_ASC,
        ProductOrderColumn.ACCOUNTING_CODE_DESC
    ),
    Group(
        ProductColumn.Group.titleKey,
        ProductOrderColumn.GROUP_ASC,
        ProductOrderColumn.GROUP_DESC
    ),
    Name(
        ProductColumn.Name.titleKey,
        ProductOrderColumn.NAME_ASC,
        ProductOrderColumn.NAME_DESC
    ),
    ProductCode(
        ProductColumn.ProductCode.titleKey,
        ProductOrderColumn.CODE_ASC,
        ProductOrderColumn.CODE_DESC
    ),
    Barcode(
        ProductColumn.Barcode.titleKey,
        ProductOrderColumn.BARCODE_ASC,
        ProductOrderColumn.BARCODE_DESC
    ),
    MainUnit(
        ProductColumn.MainUnit.titleKey,
        ProductOrderColumn.MAIN_UNIT_ASC,
        ProductOrderColumn.MAIN_UNIT_DESC
    ),
    SubUnit(
        ProductColumn.SubUnit.titleKey,
        ProductOrderColumn.SUB_UNIT_ASC,
        ProductOrderColumn.SUB_UNIT_DESC
    ),
    /**
     * The order constants say SALE_PRICE while the entry is named SalesPrice. Entries are tied to
     * constants by this argument list, not by matching names.
     */
    SalesPrice(
        ProductColumn.SalesPrice.titleKey,
        ProductOrderColumn.SALE_PRICE_ASC,
        ProductOrderColumn.SALE_PRICE_DESC
    ),
    PurchasePrice(
        ProductColumn.PurchasePrice.titleKey,
        ProductOrderColumn.PURCHASE_PRICE_ASC,
        ProductOrderColumn.PURCHASE_PRICE_DESC
    ),
    /**
     * Amount reuses the Amount column label but sorts by the INVENTORY order values.
     */
    Amount(
        ProductColumn.Amount.titleKey,
        ProductOrderColumn.INVENTORY_ASC,
        ProductOrderColumn.INVENTORY_DESC
    ),
    ProductType(
        ProductColumn.ProductType.titleKey,
        ProductOrderColumn.TYPE_ASC,
        ProductOrderColumn.TYPE_DESC
    ),
    /**
     * Description uses the DESCRIPTION order values for both directions, like the other entries.
     */
    Description(
        ProductColumn.Description.titleKey,
        ProductOrderColumn.DESCRIPTION_ASC,
        ProductOrderColumn.DESCRIPTION_DESC
    )
}
