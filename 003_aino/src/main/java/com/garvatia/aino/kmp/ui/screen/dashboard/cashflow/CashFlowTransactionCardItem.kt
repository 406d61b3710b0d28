/*
 * Holds the data for one cash-flow transaction card: its type, title, Decimal amount and list of
 * info segments.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import com.garvatia.aino.data.model.CashFlowTransactionType
import io.github.kormium.decimal.Decimal

data class CashFlowTransactionCardItem(
    val type: CashFlowTransactionType,
    val title: String,
    val amountPrice: Decimal,
    val infoSegments: List<CashFlowTransactionInfoSegment>,
)
