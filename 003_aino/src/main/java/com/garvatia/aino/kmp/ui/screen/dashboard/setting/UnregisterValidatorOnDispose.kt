/*
 * Adapts a validator-unregister callback to DisposableEffectResult, so disposing the effect
 * unregisters that same validator.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.DisposableEffectResult

private class UnregisterValidatorOnDispose(
    private val unregisterValidator: (() -> Unit) -> Unit,
    private val validator: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        unregisterValidator(validator)
    }
}
