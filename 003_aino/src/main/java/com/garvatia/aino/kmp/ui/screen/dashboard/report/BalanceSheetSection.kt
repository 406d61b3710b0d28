package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.ui.graphics.Color

import com.garvatia.aino.data.model.BalanceSheetReportItemResponse

/**
 * Pairs report items with their background and content colors.
 */
internal data class BalanceSheetSection(
    val items: List<BalanceSheetReportItemResponse>,
    val backgroundColor: Color,
    val contentColor: Color
)
