/*
 * Empty effect cleanup, with dispose returning Unit and releasing nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.DisposableEffectResult

private class ProductPriceSettingTabDisposable3 : DisposableEffectResult {
    override fun dispose() = Unit
}
