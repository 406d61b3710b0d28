/*
 * Wraps a State that holds a suspend callback as a suspend (CoroutineScope) -> Boolean. Each call
 * reads the State's current value, so the latest callback runs. The scope argument is ignored.
 */
package com.garvatia.aino.kmp.ui.screen.other

import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope

private class SplashScreenHandled(
    private val currentOnAuthenticated: State<suspend () -> Boolean>
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return currentOnAuthenticated.value()
    }
}
