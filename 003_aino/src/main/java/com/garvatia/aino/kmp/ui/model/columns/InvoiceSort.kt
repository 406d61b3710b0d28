/*
 * Lists the sortable invoice fields as a TableSort enum and pairs each field's title with its
 * ascending and descending InvoiceOrderColumn values. Each title is the titleKey lambda of the
 * matching InvoiceColumn entry, not a new text key, so a sort option shows the same localized
 * label as that column's header.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.InvoiceOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class InvoiceSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * Each entry passes the ASC constant first and the DESC constant second, which matches the
     * constructor order of sortASC then sortDESC. Swapping them would invert the chosen direction.
     */
    DocumentNumber(
        InvoiceColumn.DocumentNumber.titleKey,
        InvoiceOrderColumn.DOCUMENT_NUMBER_ASC,
        InvoiceOrderColumn.DOCUMENT_NUMBER_DESC
    ),
    InvoiceNumber(
        InvoiceColumn.InvoiceNumber.titleKey,
        InvoiceOrderColumn.INVOICE_NUMBER_ASC,
        InvoiceOrderColumn.INVOICE_NUMBER_DESC
    ),
    Date(InvoiceColumn.Date.titleKey, InvoiceOrderColumn.DATE_ASC, InvoiceOrderColumn.DATE_DESC),
    Reference(InvoiceColumn.Reference.titleKey, InvoiceOrderColumn.REFERENCE_ASC, InvoiceOrderColumn.REFERENCE_DESC),
    ContactName(
        InvoiceColumn.ContactName.titleKey,
        InvoiceOrderColumn.CONTACT_NAME_ASC,
        InvoiceOrderColumn.CONTACT_NAME_DESC
    ),
    TotalPrice(
        InvoiceColumn.TotalPrice.titleKey,
        InvoiceOrderColumn.TOTAL_PRICE_ASC,
        InvoiceOrderColumn.TOTAL_PRICE_DESC
    ),
    TotalCheckout(
        InvoiceColumn.TotalCheckout.titleKey,
        InvoiceOrderColumn.TOTAL_CHECKOUT_ASC,
        InvoiceOrderColumn.TOTAL_CHECKOUT_DESC
    ),
    Remaining(InvoiceColumn.Remaining.titleKey, InvoiceOrderColumn.REMAINING_ASC, InvoiceOrderColumn.REMAINING_DESC),
    DueDate(InvoiceColumn.DueDate.titleKey, InvoiceOrderColumn.DUE_DATE_ASC, InvoiceOrderColumn.DUE_DATE_DESC),
    Project(InvoiceColumn.Project.titleKey, InvoiceOrderColumn.PROJECT_ASC, InvoiceOrderColumn.PROJECT_DESC);
}
