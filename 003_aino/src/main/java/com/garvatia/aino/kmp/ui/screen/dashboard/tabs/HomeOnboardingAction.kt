/*
 * Bundles one onboarding action's title, icon and click callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeOnboardingAction(
    val title: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
