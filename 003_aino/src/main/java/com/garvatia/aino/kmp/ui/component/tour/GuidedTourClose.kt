/*
 * Wraps a GuidedTourState as a no-argument callback that closes the tour.
 */
package com.garvatia.aino.kmp.ui.component.tour

private class GuidedTourClose(
    private val state: GuidedTourState,
) : () -> Unit {
    override fun invoke() = state.close()
}
