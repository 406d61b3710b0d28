/*
 * Disposable effect result whose dispose does nothing when the effect leaves.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

class BusinessSubscriptionScreenResult1 : DisposableEffectResult {
    override fun dispose() {}
}
