/*
 * Renders one cash flow row as a sequence of cells inside a Row, choosing one of three column
 * layouts from two flags. Each cell pairs a value taken from the item with a column descriptor
 * from SourceCashFlowColumn, ContactCashFlowColumn or OtherCashFlowColumn. Link cells pass ids to
 * the caller's callbacks. Checkbox cells change the shared selectedIds list through toggle
 * helpers, while their checked state comes from the caller's isSelected flag.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat

// Draws the cells of one cash flow item row, for the items tab, the contact table or the other table.
@Composable
private fun RowScope.CashFlowItemRow(
    index: Int,
    item: CashFlowItemResponse,
    pageIsItemsTab: Boolean,
    pageIsContactAllTable: Boolean,
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (CashFlowItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit,
    onInvoiceClick: (Long) -> Unit,
) {
    // The flags are tested in order, so when both are true the items-tab layout wins, and when
    // both are false the other-table layout is used.
    when {
        // This layout has no selection checkbox, and it is the only one that shows the account
        // name and contact columns.
        pageIsItemsTab -> {
            // Order is the 1-based position in the list, not the item's number: index 0 shows "1"
            // and index 9 shows "10".
            RowColumnTextContent(
                content = (index + 1).toString(),
                column = SourceCashFlowColumn.Order
            )
            RowColumnLinkContent(
                content = item.number.toString(),
                column = SourceCashFlowColumn.Number,
                onClick = { onItemClick(item) }
            )
            // A null documentNumber shows empty text, and a null documentId yields a null onClick,
            // so no document handler is attached; the same pattern repeats in every layout.
            RowColumnLinkContent(
                content = item.documentNumber?.toString().orEmpty(),
                column = SourceCashFlowColumn.DocumentNumber,
                onClick = item.documentId?.let { id -> { onDocumentClick(id) } }
            )
            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = SourceCashFlowColumn.Date
            )
            RowColumnTextContent(
                content = item.accountName,
                column = SourceCashFlowColumn.AccountName,
                textAlign = TextAlign.Start
            )
            // The text comes from contactDisplayName combining the contact name with its
            // accounting code. A handler is passed only when contactId is non-null, and the cell
            // is start-aligned like the account name.
            RowColumnLinkContent(
                content = contactDisplayName(item.contactName, item.contactAccountingCode),
                column = SourceCashFlowColumn.ContactName,
                textAlign = TextAlign.Start,
                onClick = item.contactId?.let { id -> { onContactClick(id) } }
            )
            RowColumnTextContent(
                content = item.description,
                column = SourceCashFlowColumn.Description
            )
            RowColumnTextContent(
                content = item.amountPrice.formatCurrency(),
                column = SourceCashFlowColumn.AmountPrice
            )
            // drawEnd is set only on the final cell of each layout, here Project.
            RowColumnTextContent(
                content = item.project,
                column = SourceCashFlowColumn.Project,
                drawEnd = true
            )
        }

        pageIsContactAllTable -> {
            // The checked state shown is the caller's isSelected, not a lookup in selectedIds. The
            // change handler passes the list, the item and the new value to
            // toggleContactSelection, so the display follows the list only after the caller
            // recomputes isSelected.
            RowColumnCheckBoxContent(
                isSelected = isSelected,
                column = ContactCashFlowColumn.Select,
                onCheckedChange = { checked -> toggleContactSelection(selectedIds, item, checked) }
            )
            RowColumnTextContent(
                content = (index + 1).toString(),
                column = ContactCashFlowColumn.Order
            )
            RowColumnLinkContent(
                content = item.number.toString(),
                column = ContactCashFlowColumn.Number,
                onClick = { onItemClick(item) }
            )
            RowColumnLinkContent(
                content = item.documentNumber?.toString().orEmpty(),
                column = ContactCashFlowColumn.DocumentNumber,
                onClick = item.documentId?.let { id -> { onDocumentClick(id) } }
            )
            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = ContactCashFlowColumn.Date
            )
            RowColumnTextContent(
                content = item.description,
                column = ContactCashFlowColumn.Description
            )
            RowColumnTextContent(
                content = item.amountPrice.formatCurrency(),
                column = ContactCashFlowColumn.AmountPrice
            )
            RowColumnTextContent(
                content = item.project,
                column = ContactCashFlowColumn.Project
            )
            // An invoiceNumber of 0 is shown as empty text, while any other value is printed as
            // is, for example 1024 becomes "1024". The handler exists only when invoiceId is
            // non-null. Because this is the last cell in the contact layout, it carries drawEnd
            // instead of Project.
            RowColumnLinkContent(
                content = if (item.invoiceNumber != 0L) item.invoiceNumber.toString() else "",
                column = ContactCashFlowColumn.InvoiceNumber,
                drawEnd = true,
                onClick = item.invoiceId?.let { id -> { onInvoiceClick(id) } }
            )
        }

        else -> {
            // This layout updates selectedIds through toggleOtherSelection rather than
            // toggleContactSelection, so each checkbox table keeps its own selection helper.
            RowColumnCheckBoxContent(
                isSelected = isSelected,
                column = OtherCashFlowColumn.Select,
                onCheckedChange = { checked -> toggleOtherSelection(selectedIds, item, checked) }
            )
            RowColumnTextContent(
                content = (index + 1).toString(),
                column = OtherCashFlowColumn.Order
            )
            RowColumnLinkContent(
                content = item.number.toString(),
                column = OtherCashFlowColumn.Number,
                onClick = { onItemClick(item) }
            )
            RowColumnLinkContent(
                content = item.documentNumber?.toString().orEmpty(),
                column = OtherCashFlowColumn.DocumentNumber,
                onClick = item.documentId?.let { id -> { onDocumentClick(id) } }
            )
            RowColumnTextContent(
                content = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                column = OtherCashFlowColumn.Date
            )
            RowColumnTextContent(
                content = item.description,
                column = OtherCashFlowColumn.Description
            )
            RowColumnTextContent(
                content = item.amountPrice.formatCurrency(),
                column = OtherCashFlowColumn.AmountPrice
            )
            // As in the items tab, Project closes the row here, whereas the contact layout follows
            // it with an invoice column.
            RowColumnTextContent(
                content = item.project,
                column = OtherCashFlowColumn.Project,
                drawEnd = true
            )
        }
    }
}
