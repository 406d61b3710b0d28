package com.garvatia.aino.platform

import androidx.compose.runtime.Composable

/**
 * Launcher may be null, so callers must handle its absence.
 * Always null on JVM, so callers get no launcher here.
 */
@Composable
fun rememberContactPickerLauncher(
    onContactSelected: (PickedDeviceContact?) -> Unit,
): ContactPickerLauncher? = null
