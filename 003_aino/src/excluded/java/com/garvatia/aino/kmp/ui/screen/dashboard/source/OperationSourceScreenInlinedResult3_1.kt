/*
 * A third DisposableEffectResult whose dispose is empty, so disposal has no effect here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.DisposableEffectResult

public class `OperationSourceScreenKt$OperationSourceScreen$$inlined$Result$3$1`(): DisposableEffectResult {
  public override fun dispose() {
    // Nothing to release.
  }
}
