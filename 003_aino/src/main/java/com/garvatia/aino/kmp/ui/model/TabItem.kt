/*
 * Immutable settings for one tab: title, subtitle, break offset, icon, font size and enabled flag.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every field has a default, so TabItem() gives an untitled, enabled 14 sp tab with no icon.
 */
data class TabItem(
    val title: String = "",
    val subTitle: String = "",
    val braekOffset: Dp = 0.dp,
    val icon: ImageVector? = null,
    val fontSize: TextUnit = 14.sp,
    val enabled: Boolean = true,
)
