package com.garvatia.aino.platform

import androidx.compose.runtime.Composable

interface ContactPickerLauncher {
    fun launch()
}

/**
 * Launcher may be null, so callers must handle its absence.
 */
@Composable
expect fun rememberContactPickerLauncher(
    onContactSelected: (PickedDeviceContact?) -> Unit,
): ContactPickerLauncher?
