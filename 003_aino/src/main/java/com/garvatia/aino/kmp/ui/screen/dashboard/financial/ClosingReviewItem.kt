/*
 * Holds the label, value and icon for one row of the closing review.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ClosingReviewItem(val label: String, val value: String, val icon: ImageVector)
