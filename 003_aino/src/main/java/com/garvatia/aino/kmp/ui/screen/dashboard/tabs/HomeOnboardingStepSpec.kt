/*
 * Bundles what is needed to show one HomeOnboardingStep: its texts and icon, accent and container
 * colours each paired with a colour for content on them, a completed flag and its actions.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class HomeOnboardingStepSpec(
    val step: HomeOnboardingStep,
    val label: String,
    val title: String,
    val description: String,
    val icon: ImageVector,
    val accent: Color,
    val onAccent: Color,
    val container: Color,
    val onContainer: Color,
    val completed: Boolean,
    val actions: List<HomeOnboardingAction>,
)
