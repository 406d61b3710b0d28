package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.platform.PreferencesHelper
import org.koin.compose.koinInject

/**
 * Keyed on preferences, so the same store survives recomposition and a new one is built only when
 * a different preferences instance is injected.
 */
@Composable
fun rememberDevicePrinterStore(
    preferences: PreferencesHelper = koinInject(),
): DevicePrinterStore = remember(preferences) { DevicePrinterStore(preferences) }
