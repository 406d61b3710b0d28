/*
 * Holds three fixed composable lambdas for the debtor/creditor report: one fills a header row with
 * a cell per report column, and two show a display type as its title text.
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

object `ComposableSingletons$DebtorCreditorReportScreenKt` {

    /**
     * Columns follow declared order, and isLast is true only for the final entry, so just that
     * cell is marked last.
     */
    internal val `lambda$-216659164`: @Composable RowScope.() -> Unit = {
        DebtorCreditorReportColumn.entries.forEachIndexed { index, column ->
            HeaderColumnContent(
                column = column,
                isLast = index == DebtorCreditorReportColumn.entries.lastIndex,
            )
        }
    }

    /**
     * Styling comes from the caller's modifier plus the theme's on-surface color.
     */
    internal val `lambda$1487741361`: @Composable (Modifier, DebtorCreditorReportDisplayType) -> Unit =
        { itemModifier, item ->
            Text(
                modifier = itemModifier,
                text = item.title(),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

    /**
     * The Int argument is ignored, and Text's default color applies.
     */
    internal val `lambda$2033532370`: @Composable (DebtorCreditorReportDisplayType, Int) -> Unit =
        { item, _ ->
            Text(
                text = item.title(),
            )
        }
}
