/*
 * Bundles a header's tri-state selection, enabled flag and click callback, defaulting to off,
 * disabled and a no-op.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.state.ToggleableState

internal data class TableHeaderSelection(
    val state: ToggleableState = ToggleableState.Off,
    val enabled: Boolean = false,
    val onClick: () -> Unit = {},
)
