/*
 * Holds one fixed set of sizes, colors, typography, elevation and padding for a financial-year
 * switcher, with copy and equality from the data class.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal data class FinancialYearSwitcherConfig(
    val buttonHeight: Dp,
    val minWidth: Dp,
    val maxWidth: Dp,
    val menuWidth: Dp,
    val containerColor: Color,
    val titleSize: TextUnit,
    val titleWeight: FontWeight,
    val labelSize: TextUnit,
    val elevation: Dp,
    val horizontalPadding: Dp,
    val verticalPadding: Dp
)
