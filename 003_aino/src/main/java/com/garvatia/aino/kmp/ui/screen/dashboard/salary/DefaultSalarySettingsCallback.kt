/*
 * Wraps a SalaryViewModel as a no-argument function; each call asks the view model for the default
 * salary settings.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel

internal class DefaultSalarySettingsCallback(private val viewModel: SalaryViewModel) :
    () -> Unit {

    override fun invoke() {
        viewModel.getDefaultSalarySettings()
    }
}
