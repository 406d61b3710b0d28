/*
 * Holds one fixed composable lambda that renders a profit/loss report item by passing it to
 * ProfitLossTreeNode.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ProfitLossReportItemResponse

object `ComposableSingletons$IncomeScreenKt` {

    internal val `lambda$-425329086`: @Composable (ProfitLossReportItemResponse) -> Unit = { item ->
        ProfitLossTreeNode(item = item)
    }
}
