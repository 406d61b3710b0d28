/*
 * A DisposableEffectResult whose dispose does nothing, for effects with no cleanup.
 */
package com.garvatia.aino.kmp.extentions

import androidx.compose.runtime.DisposableEffectResult

class ResultDisposable() : DisposableEffectResult {
    override fun dispose() {
        // nothing to release
    }
}
