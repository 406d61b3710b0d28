/*
 * Effect cleanup result whose dispose() does nothing when the effect leaves.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.DisposableEffectResult

class OperationContactScreenEffect4 : DisposableEffectResult {
    override fun dispose() {
    }
}
