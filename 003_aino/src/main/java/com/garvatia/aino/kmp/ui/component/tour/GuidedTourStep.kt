/*
 * Holds one tour step's key, title, description and icon as immutable values.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.ui.graphics.vector.ImageVector

data class GuidedTourStep(
    val key: String,
    val title: String,
    val description: String,
    val icon: ImageVector,
)
