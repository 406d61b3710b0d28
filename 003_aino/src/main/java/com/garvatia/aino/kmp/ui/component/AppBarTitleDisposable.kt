/*
 * Ends one owner's title registration when the effect that returned it is disposed.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.DisposableEffectResult

private class AppBarTitleDisposable(
    private val windowTitleState: AppBarWindowTitleState?,
    private val titleOwner: Any,
) : DisposableEffectResult {
    override fun dispose() {
        // A null state means no window collects titles, so disposal does nothing.
        windowTitleState?.remove(titleOwner)
    }
}
