/*
 * A file-private function object that does nothing when it is invoked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

private data object NoOpSecondAction : () -> Unit {
    override fun invoke() = Unit
}
