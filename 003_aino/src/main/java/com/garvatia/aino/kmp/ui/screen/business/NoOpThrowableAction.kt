/*
 * Singleton error callback that ignores the Throwable passed to it entirely.
 */
package com.garvatia.aino.kmp.ui.screen.business

internal object NoOpThrowableAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = Unit
}
