/*
 * Supplies a header-row lambda for the ledger review screen that emits one header cell per ledger
 * report column, in declared order.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn

object `ComposableSingletons$DetailAccountReviewScreenKt` {

    /**
     * Ledger text columns align to the start and all others are centered; only the final entry
     * gets isLast set to true.
     */
    internal val `lambda$99271852`: @Composable RowScope.() -> Unit = {
        LedgerReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                column = column,
                textAlign = if (column.isLedgerTextColumn()) TextAlign.Start else
                    TextAlign.Center,
                isLast = index == LedgerReportColumn.entries.lastIndex,
            )
        }
    }
}
