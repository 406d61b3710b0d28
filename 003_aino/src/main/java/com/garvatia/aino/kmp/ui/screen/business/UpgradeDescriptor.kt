/*
 * Bundles what is shown for one upgrade choice: title and subtitle text keys, an icon, and
 * background and tint colors.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.i18n.TextKey

data class UpgradeDescriptor(
    val titleRes: TextKey,
    val subtitleRes: TextKey,
    val icon: ImageVector,
    val backgroundColor: Color,
    val tint: Color,
)
