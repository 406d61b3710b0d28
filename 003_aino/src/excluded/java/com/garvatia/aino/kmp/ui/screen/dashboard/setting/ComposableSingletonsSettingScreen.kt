package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.Composable

/**
 * Holding the lambda in an object creates it once and reuses it.
 */
internal object ComposableSingletonsSettingScreen {
	// Shared composable instance that renders the settings content with all defaults
	internal val lambda: @Composable () -> Unit = {
		SettingContent()
	}
}
