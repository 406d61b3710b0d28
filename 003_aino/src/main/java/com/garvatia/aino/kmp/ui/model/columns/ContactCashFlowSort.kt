/*
 * Pairs each sortable table column with its ascending and descending CashFlowOrderColumn values,
 * and reuses the column's title lambda as the sort label. The Select and Order columns have no
 * entry here, so they cannot be sorted. Titles come from ContactCashFlowColumn, so renaming a
 * header changes both places at once.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ContactCashFlowSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * The constructor arguments are in a fixed order: the title, then the ascending value, then
     * the descending value.
     */
    Number(
        ContactCashFlowColumn.Number.titleKey,
        CashFlowOrderColumn.NUMBER_ASC,
        CashFlowOrderColumn.NUMBER_DESC
    ),
    DocumentNumber(
        ContactCashFlowColumn.DocumentNumber.titleKey,
        CashFlowOrderColumn.DOCUMENT_NUMBER_ASC,
        CashFlowOrderColumn.DOCUMENT_NUMBER_DESC
    ),
    Date(
        ContactCashFlowColumn.Date.titleKey,
        CashFlowOrderColumn.DATE_ASC,
        CashFlowOrderColumn.DATE_DESC
    ),
    Description(
        ContactCashFlowColumn.Description.titleKey,
        CashFlowOrderColumn.DESCRIPTION_ASC,
        CashFlowOrderColumn.DESCRIPTION_DESC
    ),
    AmountPrice(
        ContactCashFlowColumn.AmountPrice.titleKey,
        CashFlowOrderColumn.AMOUNT_PRICE_ASC,
        CashFlowOrderColumn.AMOUNT_PRICE_DESC
    ),
    Project(
        ContactCashFlowColumn.Project.titleKey,
        CashFlowOrderColumn.PROJECT_ASC,
        CashFlowOrderColumn.PROJECT_DESC
    ),
    /**
     * This entry is named Invoice while its column is InvoiceNumber, so matching a sort to a
     * column by enum name fails for this entry.
     */
    Invoice(
        ContactCashFlowColumn.InvoiceNumber.titleKey,
        CashFlowOrderColumn.INVOICE_NUMBER_ASC,
        CashFlowOrderColumn.INVOICE_NUMBER_DESC
    )
}
