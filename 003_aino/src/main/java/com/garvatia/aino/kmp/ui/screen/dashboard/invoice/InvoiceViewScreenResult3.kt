/*
 * Handles a captured State inside a DisposableEffect, with no loading flag, reload or success
 * snackbar. A Success is only marked done. An Error is passed once to handleErrorResponse with the
 * given navigation and error snackbar. The done flag on the State object prevents repeat handling
 * when the effect restarts with the same instance.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

class InvoiceViewScreenResult3(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val errorSnackBar: StackedSnakbarHostState,
    private val errorMessage: String,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        // Empty and Loading need no reaction and are left untouched.
        when (state) {
            is State.Empty -> Unit

            is State.Loading -> Unit

            is State.Success -> {
                state.let {
                    // For Success, marking done is the only effect. It records the value as
                    // consumed.
                    if (!it.done) {
                        it.done = true
                    }
                }
            }

            is State.Error -> {
                state.let {
                    if (!it.done) {
                        // The error reported is the constructor's ErrorResponse, not anything read
                        // from the State.
                        error.handleErrorResponse(
                            screenHelper = screenHelper,
                            mainNavController = mainNavController,
                            mySnackBar = errorSnackBar,
                            message = errorMessage,
                        )
                        // Set after the handler returns, so restarting the effect with this Error
                        // object does not report it again.
                        it.done = true
                    }
                }
            }
        }
        // No cleanup is needed when the effect leaves, so dispose is empty.
        return object : DisposableEffectResult {
            override fun dispose() {
            }
        }
    }
}
