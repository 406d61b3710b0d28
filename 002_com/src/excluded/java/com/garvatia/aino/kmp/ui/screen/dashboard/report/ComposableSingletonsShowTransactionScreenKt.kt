/*
 * Draws a header row from the same LedgerReportColumn entries as the ledger header, emitting one
 * HeaderColumnContent per entry in declaration order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn

internal object ComposableSingletonsShowTransactionScreenKt {
    /**
     * Alignment is chosen by isTransactionTextColumn() instead of isLedgerTextColumn(), so the two
     * headers may align the same column differently; isLast marks only the final entry.
     */
    internal val lambda324806619: @Composable RowScope.() -> Unit = {
        LedgerReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                column = column,
                textAlign = if (column.isTransactionTextColumn()) TextAlign.Start else TextAlign.Center,
                isLast = index == LedgerReportColumn.entries.lastIndex
            )
        }
    }
}
