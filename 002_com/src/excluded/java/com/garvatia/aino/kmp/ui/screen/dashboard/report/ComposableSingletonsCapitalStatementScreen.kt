/*
 * Keeps one shared composable that lays out the capital statement header row from the
 * CapitalStatementReportColumn entries.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportColumn

internal object ComposableSingletonsCapitalStatementScreen {
    /**
     * Cells follow the enum's declaration order, and only the last entry gets divider true; with
     * five entries, only index 4 does.
     */
    val `lambda-1` : @Composable ((RowScope).() -> Unit)= {
        CapitalStatementReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                column,
                divider = index == CapitalStatementReportColumn.entries.lastIndex
            )
        }
    }
}
