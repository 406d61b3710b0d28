/*
 * A shared function object that does nothing when it is invoked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

internal data object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
