/*
 * Label, value and icon for one popup entry. A null valueColor leaves the color unspecified.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class InvoiceInfoPopupItem(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val valueColor: Color? = null,
)
