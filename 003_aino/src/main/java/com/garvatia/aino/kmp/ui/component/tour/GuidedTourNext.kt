/*
 * Wraps a GuidedTourState as a callback that advances the tour, closing it after the last step.
 */
package com.garvatia.aino.kmp.ui.component.tour

private class GuidedTourNext(
    private val state: GuidedTourState,
) : () -> Unit {
    override fun invoke() = state.next()
}
