/*
 * Keeps one shared composable that lays out the daily office header row from the
 * JournalReportColumn entries, in declaration order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.JournalReportColumn

internal object ComposableSingletonsDailyOfficeScreen {
    /**
     * Columns for which isJournalTextColumn() returns true are aligned at the start, and every
     * other column is centred. As in the other headers, only the entry at lastIndex gets divider
     * true.
     */
    val `lambda-1` : @Composable ((RowScope).() -> Unit)= {
        JournalReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                column,
                align = if (column.isJournalTextColumn()) TextAlign.Start else TextAlign.Center,
                divider = index == JournalReportColumn.entries.lastIndex
            )
        }
    }
}
