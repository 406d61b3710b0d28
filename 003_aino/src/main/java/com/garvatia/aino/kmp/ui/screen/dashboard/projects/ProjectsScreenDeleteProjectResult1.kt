package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.DisposableEffectResult

/**
 * Returns a DisposableEffectResult whose empty dispose leaves nothing to clean up.
 */
class ProjectsScreenDeleteProjectResult1 : DisposableEffectResult {
    override fun dispose() {
    }
}
