/*
 * Shared singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.garvatia.aino.kmp.ui.screen.business

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
