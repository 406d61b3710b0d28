/*
 * Holds three composable lambdas as shared values for the debtor/creditor report screen. One draws
 * the header row from the report column enum. The other two render a display type's title: one
 * with the caller's modifier and the theme's onSurface color, one with default styling.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportColumn

internal object `ComposableSingletons$DebtorCreditorReportScreenKt` {
    // Header row: one header cell per report column, the last one flagged as such.
    val `lambda$-216659164`: @Composable RowScope.() -> Unit = {
        for ((index, item) in DebtorCreditorReportColumn.entries.withIndex()) {
            // isLast is true only when the loop index equals entries.lastIndex, so just the final
            // enum entry is flagged. With a single entry, that one cell is also the last.
            HeaderColumnContent(item, isLast = index == DebtorCreditorReportColumn.entries.lastIndex)
        }
    }
    /**
     * The modifier comes from the caller and the color is read from MaterialTheme, so the title
     * follows the active color scheme.
     */
    val `lambda$1487741361`: @Composable (Modifier, DebtorCreditorReportDisplayType) -> Unit = { modifier, displayType ->
        Text(title(displayType), modifier, MaterialTheme.colorScheme.onSurface)
    }
    /**
     * The Int argument is ignored, so only the display type decides the text.
     */
    val `lambda$2033532370`: @Composable (DebtorCreditorReportDisplayType, Int) -> Unit = { displayType, _ ->
        Text(title(displayType))
    }
}
