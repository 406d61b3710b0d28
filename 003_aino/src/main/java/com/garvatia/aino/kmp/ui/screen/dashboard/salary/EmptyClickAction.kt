/*
 * An object that is a no-op click callback, returning Unit immediately.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

internal object EmptyClickAction : () -> Unit {
    override fun invoke() = Unit
}
