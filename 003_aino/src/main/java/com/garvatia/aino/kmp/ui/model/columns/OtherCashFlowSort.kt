/*
 * Lists the sortable columns of the other cash flow table, pairing each column title with its
 * ascending and descending CashFlowOrderColumn values, which are passed on as OrderColumn. Unlike
 * OtherCashFlowFilter, it has no OrderColumn or Type entries, so only the six visible columns can
 * be sorted.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class OtherCashFlowSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {

    /**
     * Each constant gives the ASC value before the DESC value, in the same order as the sortASC
     * and sortDESC parameters.
     */
    Number(OtherCashFlowColumn.Number.titleKey, CashFlowOrderColumn.NUMBER_ASC, CashFlowOrderColumn.NUMBER_DESC),
    DocumentNumber(OtherCashFlowColumn.DocumentNumber.titleKey, CashFlowOrderColumn.DOCUMENT_NUMBER_ASC, CashFlowOrderColumn.DOCUMENT_NUMBER_DESC),
    Date(OtherCashFlowColumn.Date.titleKey, CashFlowOrderColumn.DATE_ASC, CashFlowOrderColumn.DATE_DESC),
    Description(OtherCashFlowColumn.Description.titleKey, CashFlowOrderColumn.DESCRIPTION_ASC, CashFlowOrderColumn.DESCRIPTION_DESC),
    AmountPrice(OtherCashFlowColumn.AmountPrice.titleKey, CashFlowOrderColumn.AMOUNT_PRICE_ASC, CashFlowOrderColumn.AMOUNT_PRICE_DESC),
    Project(OtherCashFlowColumn.Project.titleKey, CashFlowOrderColumn.PROJECT_ASC, CashFlowOrderColumn.PROJECT_DESC),
    ;

}
