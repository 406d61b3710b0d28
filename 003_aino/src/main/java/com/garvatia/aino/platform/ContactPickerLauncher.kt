/*
 * Declares a launcher whose only operation, launch, starts a contact pick.
 */
package com.garvatia.aino.platform

import androidx.compose.runtime.Composable

interface ContactPickerLauncher {
    fun launch()
}
