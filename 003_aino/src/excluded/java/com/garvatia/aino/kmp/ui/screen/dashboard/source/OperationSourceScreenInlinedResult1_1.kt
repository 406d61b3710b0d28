/*
 * Supplies a DisposableEffectResult whose dispose does nothing, so ending the effect releases
 * nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.DisposableEffectResult

public class `OperationSourceScreenKt$OperationSourceScreen$$inlined$Result$1$1`(): DisposableEffectResult {
  public override fun dispose() {
    // Nothing to release.
  }
}
