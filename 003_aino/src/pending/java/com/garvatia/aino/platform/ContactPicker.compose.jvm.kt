package com.garvatia.aino.platform

import androidx.compose.runtime.Composable

/**
 * Always null on JVM, so callers get no launcher here.
 */
@Composable
actual fun rememberContactPickerLauncher(
    onContactSelected: (PickedDeviceContact?) -> Unit,
): ContactPickerLauncher? = null
