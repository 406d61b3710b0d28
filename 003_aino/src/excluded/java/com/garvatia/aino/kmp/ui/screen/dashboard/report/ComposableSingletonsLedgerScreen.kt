/*
 * Emits one header cell per LedgerReportColumn entry, in declaration order, inside the caller's
 * Row, with every cell marked as having no active filter and passing no config.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign

import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn

@Composable
internal fun RowScope.LedgerReportHeaderCells() {
    // isLedgerTextColumn picks start alignment for text columns and center for the rest; only the
    // entry at lastIndex gets isLastColumn set.
    LedgerReportColumn.entries.forEachIndexed { i, column ->
        HeaderColumnContent(
            column = column,
            hasActiveFilter = false,
            textAlign = if (isLedgerTextColumn(column)) TextAlign.Start else TextAlign.Center,
            isLastColumn = i == LedgerReportColumn.entries.lastIndex,
            config = null,
        )
    }
}
