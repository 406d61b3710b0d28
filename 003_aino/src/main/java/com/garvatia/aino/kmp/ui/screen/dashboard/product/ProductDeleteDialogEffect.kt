/*
 * Turns a delete request's state into dialog UI changes. Each run of the effect reads the shared
 * State object: Loading turns the button spinner on, Success closes the dialog and calls onDone,
 * and Error routes the ErrorResponse through handleErrorResponse and then closes the dialog.
 * Success and Error then set the state's done flag, so a later run with the same object skips
 * them.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

// Applies the delete request state to the dialog; success and error results are handled only once.
class ProductDeleteDialogEffect(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val mySnackBar: StackedSnakbarHostState,
    private val errorMessage: String,
    private val isButtonLoading: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
    private val onDone: () -> Unit,
    ) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Matches the (DisposableEffectScope) -> DisposableEffectResult shape, so an instance can
     * serve as an effect body; the scope argument is not read.
     */
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        when (state) {
            is State.Empty -> {}
            is State.Loading -> isButtonLoading.value = true
            is State.Success<*> -> if (state.done.not()) {
                when (state) {
                    is State.Empty -> {}
                    is State.Loading -> isButtonLoading.value = true
                    is State.Success<*> -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                        // Called only on success, after the dialog is hidden.
                        onDone()
                    }
                    is State.Error -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                    }
                }
                // Marks the result as consumed, so re-running with the same Success object does
                // nothing.
                state.done = true
            }
            is State.Error -> if (state.done.not()) {
                // Runs before the dialog closes, using errorMessage as the message text.
                error.handleErrorResponse(
                    screenHelper = screenHelper,
                    mainNavController = mainNavController,
                    mySnackBar = mySnackBar,
                    message = errorMessage
                )
                when (state) {
                    is State.Empty -> {}
                    is State.Loading -> isButtonLoading.value = true
                    is State.Success<*> -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                        onDone()
                    }
                    is State.Error -> {
                        isButtonLoading.value = false
                        // onDone is not called on error; the dialog just closes.
                        showDialog.value = false
                    }
                }
                // Without this flag the error would be reported again on each re-run.
                state.done = true
            }
        }
        return ProductViewScreenEffectResult()
    }
}
