/*
 * Zero-argument callback that does nothing when invoked.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

private object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
