/*
 * Pairs a text with an optional icon and an optional bank name, which defaults to null.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.BankName

data class CashFlowTransactionInfoSegment(
    val icon: ImageVector?,
    val text: String,
    val bankImage: BankName? = null,
)
