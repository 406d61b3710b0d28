package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.ui.graphics.Color

import com.garvatia.aino.data.model.BalanceSheetReportItemResponse

/**
 * Private to this file; pairs report items with their background and content colors.
 */
private data class BalanceSheetSection(
    val items: List<BalanceSheetReportItemResponse>,
    val backgroundColor: Color,
    val contentColor: Color
)
