/*
 * Turns one cash-flow transaction row into a composable that takes a reorder scope and a drag
 * flag. It draws the row card with a drag shadow and edit, copy and delete callbacks tied to the
 * row's index.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.garvatia.aino.kmp.ui.component.reorderDragShadow

import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * The index is captured when the object is built. Callbacks report that index, not the row's
 * position after any later move.
 */
private class TransactionRowContent(
    private val row: CashFlowTransactionRowState,
    private val onEditClick: (Int) -> Unit,
    private val index: Int,
    private val onCopyClick: (Int) -> Unit,
    private val onDeleteClick: (Int) -> Unit,
) : @Composable (
    ReorderableCollectionItemScope,
    Boolean,
) -> Unit {
    @Composable
    override fun invoke(
        scope: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // The drag flag only drives the shadow modifier; the card itself receives the scope, not
        // the flag.
        OperationTransactionRowCard(
            scope = scope,
            modifier = Modifier.reorderDragShadow(isDragging = isDragging),
            row = row,
            onEditClick = { onEditClick(index) },
            onCopyClick = { onCopyClick(index) },
            onDeleteClick = { onDeleteClick(index) },
        )
    }
}
