/*
 * Groups a label, a count, a Decimal amount and an icon for one invoice summary entry.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.ui.graphics.vector.ImageVector
import io.github.kormium.decimal.Decimal

private data class ContactInvoiceSummaryItem(
    val label: String,
    val count: Long,
    val amount: Decimal,
    val icon: ImageVector
)
