/*
 * Provides a row-scoped composable that lays out the header cells of a source transaction table,
 * one HeaderColumnContent per SourceTransactionColumn, from Order through Reference. Only the last
 * cell gets isLast = true, so the call order decides which column gets that treatment; adding a
 * column after Reference means moving the flag to it.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionColumn

object `ComposableSingletons$SourceViewScreenKt` {
    internal val `lambda$462352199`: @Composable (RowScope.() -> Unit) =
        {
            HeaderColumnContent(column = SourceTransactionColumn.Order)
            HeaderColumnContent(column = SourceTransactionColumn.Date)
            HeaderColumnContent(column = SourceTransactionColumn.DocumentNumber)
            HeaderColumnContent(column = SourceTransactionColumn.Description)
            HeaderColumnContent(column = SourceTransactionColumn.Debtor)
            HeaderColumnContent(column = SourceTransactionColumn.Creditor)
            HeaderColumnContent(column = SourceTransactionColumn.Balance)
            HeaderColumnContent(column = SourceTransactionColumn.Diagnosis)
            HeaderColumnContent(column = SourceTransactionColumn.Reference, isLast = true)
        }
}
