/*
 * Draws a header row inside a RowScope by emitting one HeaderColumnContent for each
 * LedgerReportColumn entry, in declaration order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn

internal object ComposableSingletonsLedgerScreenKt {
    /**
     * Columns for which isLedgerTextColumn() is true are start-aligned and the rest are centred;
     * isLast is true only for the final entry, e.g. the fifth of five columns.
     */
    internal val lambda812743339: @Composable RowScope.() -> Unit = {
        LedgerReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                column = column,
                textAlign = if (column.isLedgerTextColumn()) TextAlign.Start else TextAlign.Center,
                isLast = index == LedgerReportColumn.entries.lastIndex
            )
        }
    }
}
