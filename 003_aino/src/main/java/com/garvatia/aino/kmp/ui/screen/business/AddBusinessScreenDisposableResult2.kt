/*
 * A DisposableEffectResult with an empty dispose, so no cleanup happens.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

private class AddBusinessScreenSecondDisposableResult : DisposableEffectResult {
    override fun dispose() {}
}
