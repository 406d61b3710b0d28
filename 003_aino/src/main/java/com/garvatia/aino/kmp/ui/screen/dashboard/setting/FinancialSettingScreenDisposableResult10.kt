/*
 * A no-op cleanup result: dispose returns at once and releases nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.DisposableEffectResult

internal class FinancialSettingScreenDisposableResult10 : DisposableEffectResult {
    override fun dispose() {}
}
