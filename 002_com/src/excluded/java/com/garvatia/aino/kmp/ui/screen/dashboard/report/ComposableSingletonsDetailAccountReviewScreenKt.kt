/*
 * Keeps one composable lambda that draws the ledger report's header row, with one cell per
 * LedgerReportColumn entry in declaration order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn

internal object `ComposableSingletons$DetailAccountReviewScreenKt` {
    // Header row: text columns are start-aligned, the others centered.
    val `lambda$99271852`: @Composable RowScope.() -> Unit = {
        for ((index, item) in LedgerReportColumn.entries.withIndex()) {
            // isLedgerTextColumn picks the alignment for each column, and isLast holds only for
            // the entry at lastIndex.
            HeaderColumnContent(
                item,
                textAlign = if (isLedgerTextColumn(item)) TextAlign.Start else TextAlign.Center,
                isLast = index == LedgerReportColumn.entries.lastIndex
            )
        }
    }
}
