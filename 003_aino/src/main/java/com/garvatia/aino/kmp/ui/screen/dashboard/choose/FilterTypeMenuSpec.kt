/*
 * Groups a FilterType with its PopUpItem id, its TextKey label and an ImageVector icon. Being
 * private, it is visible only within this file.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.PopUpItem

private data class FilterTypeMenuSpec(
    val type: FilterType,
    val id: PopUpItem,
    val label: TextKey,
    val icon: ImageVector,
)
