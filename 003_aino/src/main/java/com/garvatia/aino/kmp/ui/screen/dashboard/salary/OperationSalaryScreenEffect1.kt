/*
 * A DisposableEffectResult whose dispose does nothing, for effects with no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult

class OperationSalaryScreenEffect1 : DisposableEffectResult {
    override fun dispose() = Unit
}
