/*
 * Holds a label's text with its content and background colors.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.Color

data class DetailHeaderBadgeItem(
    val text: String,
    val contentColor: Color,
    val backgroundColor: Color,
)
