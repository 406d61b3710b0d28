/*
 * Sortable product columns, each offered ascending and descending, typed as OrderColumn.
 */
package com.garvatia.aino.data.model

enum class ProductOrderColumn : OrderColumn {
    /**
     * Adding a column means adding both its ASC and DESC constants.
     */
    ID_ASC, ID_DESC,
    ACCOUNTING_CODE_ASC, ACCOUNTING_CODE_DESC,
    GROUP_ASC, GROUP_DESC,
    NAME_ASC, NAME_DESC,
    CODE_ASC, CODE_DESC,
    BARCODE_ASC, BARCODE_DESC,
    MAIN_UNIT_ASC, MAIN_UNIT_DESC,
    SUB_UNIT_ASC, SUB_UNIT_DESC,
    SALE_PRICE_ASC, SALE_PRICE_DESC,
    PURCHASE_PRICE_ASC, PURCHASE_PRICE_DESC,
    INVENTORY_ASC, INVENTORY_DESC,
    TYPE_ASC, TYPE_DESC,
    DESCRIPTION_ASC, DESCRIPTION_DESC;
}
