/*
 * Asks ZoomState to settle to its bounds, suspending as long as settleToBounds does.
 */
package com.garvatia.aino.kmp.ui.component

private suspend fun zoomSettleAction(
    state: ZoomState
) {
    state.settleToBounds()
}
