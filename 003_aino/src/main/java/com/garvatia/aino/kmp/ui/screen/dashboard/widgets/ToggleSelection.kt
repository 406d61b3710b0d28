package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.ui.state.ToggleableState

// Deselects all options when they are fully selected, otherwise selects them all.
private class ToggleSelection(
    private val onChange: (Set<String>) -> Unit,
    private val state: ToggleableState,
    private val selected: Set<String>,
    private val options: Set<String>,
) : () -> Unit {
    override fun invoke() {
        // Other selections outside options are kept; indeterminate selects all, e.g. {a,x} with
        // options {a,b} becomes {a,b,x}.
        onChange(if (state == ToggleableState.On) selected - options else selected + options)
    }
}
