/*
 * Groups a label, an icon and a color with its onColor into one immutable value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CashFlowTransactionTypeUi(
    val label: String,
    val icon: ImageVector,
    val color: Color,
    val onColor: Color,
)
