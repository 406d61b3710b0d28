/*
 * Pairs a background colour with an accent colour, as carried by each SummaryItemData.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.ui.graphics.Color

data class SummaryPalette(
    val backgroundColor: Color,
    val accentColor: Color
)
