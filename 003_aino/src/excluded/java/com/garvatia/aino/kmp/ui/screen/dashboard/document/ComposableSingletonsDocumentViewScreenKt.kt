/*
 * Describes the header row of the document view transaction table as six cells in a fixed order:
 * Order, Account, Detail, Description, Debtor and Creditor.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent

object ComposableSingletonsDocumentViewScreenKt {
    /**
     * Only Creditor, the last cell, is given resize = true.
     */
    @JvmField
    internal val lambda1415960066: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(column = DocumentViewTransactionColumn.Order)
        HeaderColumnContent(column = DocumentViewTransactionColumn.Account)
        HeaderColumnContent(column = DocumentViewTransactionColumn.Detail)
        HeaderColumnContent(column = DocumentViewTransactionColumn.Description)
        HeaderColumnContent(column = DocumentViewTransactionColumn.Debtor)
        HeaderColumnContent(column = DocumentViewTransactionColumn.Creditor, resize = true)
    }
}
