/*
 * Lays out the header cells of a source transaction table as one composable lambda. It emits
 * HeaderColumnContent for nine SourceTransactionColumn values, Order through Reference, in a fixed
 * left-to-right order. Reordering these calls reorders the header cells.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionColumn

public object `ComposableSingletons$SourceViewScreenKt` {
    /**
     * The RowScope receiver means this lambda can only be invoked inside a Row. Only the final
     * Reference cell passes isLast = true, while the other eight omit it.
     */
    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$462352199`: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(
            column = SourceTransactionColumn.Order,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Date,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.DocumentNumber,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Description,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Debtor,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Creditor,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Balance,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Diagnosis,
        )
        HeaderColumnContent(
            column = SourceTransactionColumn.Reference,
            isLast = true,
        )
    }
}
