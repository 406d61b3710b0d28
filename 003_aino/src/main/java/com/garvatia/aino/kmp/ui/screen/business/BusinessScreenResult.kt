/*
 * A disposable-effect result whose dispose does nothing, so leaving the effect runs no cleanup.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.DisposableEffectResult

private class BusinessScreenResult : DisposableEffectResult { override fun dispose() = Unit }
