/*
 * A DisposableEffectResult with an empty dispose, so disposing the effect releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult

class OperationSalaryScreenEffect2 : DisposableEffectResult {
    override fun dispose() = Unit
}
