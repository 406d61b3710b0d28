/*
 * One bottom navigation entry: target route, label, icon and an add-button flag.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.navigation.Routes

data class BottomNavItem(
    val route: Routes,
    val label: String,
    val icon: ImageVector,
    val isAddButton: Boolean = false
)
