/*
 * Wraps a GuidedTourState as a no-argument callback that steps the tour back.
 */
package com.garvatia.aino.kmp.ui.component.tour

private class GuidedTourPrevious(
    private val state: GuidedTourState,
) : () -> Unit {
    override fun invoke() = state.previous()
}
