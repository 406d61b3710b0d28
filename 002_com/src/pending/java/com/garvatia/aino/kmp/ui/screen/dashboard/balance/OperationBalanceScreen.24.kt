package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnBankContent
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.kmp.ui.model.columns.CollectingDocsBalanceColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceivableDocsBalanceColumn
import compose.icons.FeatherIcons
import compose.icons.feathericons.Edit
import compose.icons.feathericons.Trash

// An index outside the available types falls back to the current type, so nothing is selected.
private fun selectViewTypeTab(
    availableTypes: List<ListViewType>,
    currentType: ListViewType,
    onTypeSelected: (ListViewType) -> Unit,
    index: Int
) {
    val newType = if (index in availableTypes.indices) availableTypes[index] else currentType
    // Re-selecting the current tab, or an out-of-range index, never fires the callback.
    if (newType != currentType) {
        onTypeSelected(newType)
    }
}

private fun balanceRowKey(row: BalanceOperationRow): Any? = row.id

@Composable
private fun RowScope.BalanceRowTableHeader(columns: List<BalanceOperationColumn>) {
    // Only the last header column is given a divider, matching the body cells.
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            showDivider = index == columns.lastIndex
        )
    }
}

@Composable
private fun RowScope.BalanceRowTableCells(
    columns: List<BalanceOperationColumn>,
    enableActions: Boolean,
    row: BalanceOperationRow,
    index: Int,
    onEditRowClick: (Any?) -> Unit,
    showDeleteAction: Boolean,
    onDeleteRowClick: (Any?) -> Unit
) {
    columns.forEachIndexed { columnIndex, column ->
        if (column.isActions && enableActions) {
            RowColumnContent(
                column = column,
                showDivider = columnIndex == columns.lastIndex
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Rows that cannot be modified show an empty actions cell. Delete sits inside
                    // this check, so it never appears without edit.
                    if (row.canModify) {
                        IconButton(
                            onClick = { onEditRowClick(row.id) },
                            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                            content = {
                                Icon(
                                    imageVector = FeatherIcons.Edit,
                                    contentDescription = "ویرایش",
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        )
                        if (showDeleteAction) {
                            IconButton(
                                onClick = { onDeleteRowClick(row.id) },
                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                                content = {
                                    Icon(
                                        imageVector = FeatherIcons.Trash,
                                        contentDescription = "حذف",
                                        tint = MaterialTheme.colorScheme.error
                                    )
                                }
                            )
                        }
                    }
                }
            }
        } else {
            // A column missing from the row's values is formatted as an empty string instead of
            // failing. The row index goes to the formatter with it.
            val rawValue = row.values[column] ?: ""
            val formattedValue = formatBalanceValue(column, rawValue, index)
            // Only the Bank columns of the receivable and collecting document tables get the bank
            // image cell. The image is looked up by the same column key and may be absent.
            if (column == ReceivableDocsBalanceColumn.Bank || column == CollectingDocsBalanceColumn.Bank) {
                RowColumnBankContent(
                    text = formattedValue,
                    drawableId = row.bankImages[column],
                    column = column,
                    showDivider = columnIndex == columns.lastIndex
                )
            } else {
                RowColumnTextContent(
                    text = formattedValue,
                    textAlign = textAlign(column),
                    column = column,
                    showDivider = columnIndex == columns.lastIndex
                )
            }
        }
    }
}
