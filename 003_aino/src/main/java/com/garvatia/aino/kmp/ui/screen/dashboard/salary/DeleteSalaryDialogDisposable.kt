/*
 * A DisposableEffectResult for effects that need no teardown work.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult

private class DeleteSalaryDialogDisposable : DisposableEffectResult {

    override fun dispose() {
        // Nothing to release.
    }
}
