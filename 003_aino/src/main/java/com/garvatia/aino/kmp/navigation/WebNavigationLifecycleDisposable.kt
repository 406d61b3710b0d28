/*
 * Compose effect result that stops the web coordinator when disposed.
 */
package com.garvatia.aino.kmp.navigation

import androidx.compose.runtime.DisposableEffectResult

private class WebNavigationLifecycleDisposable : DisposableEffectResult {
    override fun dispose() {
        WebNavigationCoordinator.stop()
    }
}
