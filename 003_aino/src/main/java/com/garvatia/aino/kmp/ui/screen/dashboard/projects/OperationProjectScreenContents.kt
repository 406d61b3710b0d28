package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.Composable

/**
 * Stored as a val, so previews reuse one lambda instance rather than rebuilding it.
 */
internal object OperationProjectScreenContents {
    // Preview content using all default arguments
    val previewContent: @Composable () -> Unit = {
        OperationProjectContent()
    }
}
