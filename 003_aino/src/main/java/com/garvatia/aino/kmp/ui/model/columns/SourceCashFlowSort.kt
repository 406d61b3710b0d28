/*
 * Lists the sortable columns of the source cash-flow table, pairing each column title with an
 * ascending and a descending CashFlowOrderColumn value, so a chosen column and direction resolve
 * to one order value through sortASC or sortDESC.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class SourceCashFlowSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * Order, the ninth column, has no sort entry; the other eight each appear once, in the same
     * sequence as in SourceCashFlowColumn.
     */
    Number(SourceCashFlowColumn.Number.titleKey, CashFlowOrderColumn.NUMBER_ASC, CashFlowOrderColumn.NUMBER_DESC),
    DocumentNumber(SourceCashFlowColumn.DocumentNumber.titleKey, CashFlowOrderColumn.DOCUMENT_NUMBER_ASC, CashFlowOrderColumn.DOCUMENT_NUMBER_DESC),
    Date(SourceCashFlowColumn.Date.titleKey, CashFlowOrderColumn.DATE_ASC, CashFlowOrderColumn.DATE_DESC),
    AccountName(SourceCashFlowColumn.AccountName.titleKey, CashFlowOrderColumn.ACCOUNT_ASC, CashFlowOrderColumn.ACCOUNT_DESC),
    ContactName(SourceCashFlowColumn.ContactName.titleKey, CashFlowOrderColumn.CONTACT_ASC, CashFlowOrderColumn.CONTACT_DESC),
    Description(SourceCashFlowColumn.Description.titleKey, CashFlowOrderColumn.DESCRIPTION_ASC, CashFlowOrderColumn.DESCRIPTION_DESC),
    AmountPrice(SourceCashFlowColumn.AmountPrice.titleKey, CashFlowOrderColumn.AMOUNT_PRICE_ASC, CashFlowOrderColumn.AMOUNT_PRICE_DESC),
    /**
     * Titles are the column lambdas themselves, so changing a column label changes the sort label
     * too.
     */
    Project(SourceCashFlowColumn.Project.titleKey, CashFlowOrderColumn.PROJECT_ASC, CashFlowOrderColumn.PROJECT_DESC)
}
