/*
 * Describes one calculator key: a label or icon, the token it inserts (defaulting to the label), a
 * styling type and a press action.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.graphics.vector.ImageVector

private data class CalculatorKey(
    val label: String? = null,
    val token: String? = label,
    val icon: ImageVector? = null,
    val type: CalculatorKeyType = CalculatorKeyType.Number,
    val action: CalculatorKeyAction = CalculatorKeyAction.Insert
)
