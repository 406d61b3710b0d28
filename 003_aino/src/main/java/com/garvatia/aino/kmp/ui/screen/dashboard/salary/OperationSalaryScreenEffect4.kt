/*
 * A DisposableEffectResult whose dispose returns Unit without doing any cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult

class OperationSalaryScreenEffect4 : DisposableEffectResult {
    override fun dispose() = Unit
}
