/*
 * A DisposableEffectResult with a no-op dispose, returned by an effect that keeps no resources.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult

class OperationSalaryScreenEffect3 : DisposableEffectResult {
    override fun dispose() = Unit
}
