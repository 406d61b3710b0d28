/*
 * Another DisposableEffectResult with an empty dispose; ending its effect performs no cleanup at
 * all.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.DisposableEffectResult

public class `OperationSourceScreenKt$OperationSourceScreen$$inlined$Result$2$1`(): DisposableEffectResult {
  public override fun dispose() {
    // Nothing to release.
  }
}
