/*
 * Serves as a Compose DisposableEffect body for a request state: Success and Error are flagged
 * done so later runs skip them, and only Error reports through handleErrorResponse with the given
 * navigation, snackbar and message. Loading and Empty change nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

/** Handles one-shot side effects of a finished request, marking the state as done. */
internal class StateDisposableEffect(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val mySnackBar: StackedSnakbarHostState,
    private val errorMessage: String
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Returns a new EffectDisposable in every branch, so leaving the effect releases nothing.
     */
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult = state.let {
        when (it) {
            is State.Loading -> Unit
            is State.Success -> {
                if (!it.done) {
                    it.done = true
                }
            }

            is State.Error -> {
                // Without this check, each re-run of the effect on the same Error state would
                // report it again; done is set only after handling returns.
                if (!it.done) {
                    error.handleErrorResponse(screenHelper, mainNavController, mySnackBar, errorMessage)
                    it.done = true
                }
            }

            is State.Empty -> Unit
        }
        EffectDisposable()
    }
}
