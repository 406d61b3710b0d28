/*
 * Emits one header cell per LedgerReportColumn entry inside the caller's Row, using the same
 * columns as the ledger header but a different alignment test.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign

import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn

@Composable
internal fun RowScope.ShowTransactionHeaderCells() {
    // isTransactionTextColumn picks start alignment and anything else is centered; the filter is
    // always off, config is null, and only the final entry is marked last.
    LedgerReportColumn.entries.forEachIndexed { i, column ->
        HeaderColumnContent(
            column = column,
            hasActiveFilter = false,
            textAlign = if (isTransactionTextColumn(column)) TextAlign.Start else TextAlign.Center,
            isLastColumn = i == LedgerReportColumn.entries.lastIndex,
            config = null,
        )
    }
}
