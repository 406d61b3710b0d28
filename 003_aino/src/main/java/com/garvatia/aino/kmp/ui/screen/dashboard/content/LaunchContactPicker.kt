/*
 * Private function object that opens the contact picker through its held ContactPickerLauncher.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.platform.ContactPickerLauncher

private class LaunchContactPicker(
    private val launcher: ContactPickerLauncher
) : () -> Unit {
    override fun invoke() {
        launcher.launch()
    }
}
