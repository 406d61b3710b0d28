/*
 * Holds one RowScope composable that emits the transaction table header for the document view: one
 * HeaderColumnContent cell per DocumentViewTransactionColumn, with isLast set only on Creditor.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garvatia.aino.kmp.ui.component.HeaderColumnContent

@Suppress("ObjectPropertyName")
object `ComposableSingletons$DocumentViewScreenKt` {
    internal val `lambda$1415960066`: @Composable (RowScope.() -> Unit) = @Composable {
        // Call order fixes the column order in the row.
        HeaderColumnContent(DocumentViewTransactionColumn.Order)
        HeaderColumnContent(DocumentViewTransactionColumn.Account)
        HeaderColumnContent(DocumentViewTransactionColumn.Detail)
        HeaderColumnContent(DocumentViewTransactionColumn.Description)
        HeaderColumnContent(DocumentViewTransactionColumn.Debtor)
        HeaderColumnContent(DocumentViewTransactionColumn.Creditor, isLast = true)
    }
}
