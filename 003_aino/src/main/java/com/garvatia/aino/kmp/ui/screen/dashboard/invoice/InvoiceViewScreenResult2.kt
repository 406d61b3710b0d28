/*
 * Acts as a DisposableEffect body for one captured State of a request. Loading switches the more
 * button into progress. A first-seen Success switches it back, reloads the invoice detail and
 * shows a short success snackbar. A first-seen Error goes to handleErrorResponse with the given
 * error, navigation and snackbar, and the button leaves progress. Success and Error flip the
 * State's done flag after their work, so the same instance is handled once.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

/**
 * Holds everything the effect needs as fixed values, so the effect reacts to exactly the one State
 * passed in.
 */
class InvoiceViewScreenResult2(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val errorSnackBar: StackedSnakbarHostState,
    private val errorMessage: String,
    private val isMoreButtonLoading: MutableState<Boolean>,
    private val loadInvoiceDetail: () -> Unit,
    private val snackBar: StackedSnakbarHostState,
    private val statusChangeSuccessString: String,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        // Empty and Loading are applied on every run without checking done. Repeating them only
        // sets the flag to the value it already has.
        when (state) {
            is State.Empty -> {
                // Dispatching again on the same Empty value falls into the Empty case and does
                // nothing.
                state.let { current: State<*> ->
                    when (current) {
                        is State.Empty -> Unit
                        is State.Loading -> isMoreButtonLoading.value = true
                        is State.Success -> {
                            isMoreButtonLoading.value = false
                            loadInvoiceDetail()
                            snackBar.showSuccessSnackbar(
                                title = statusChangeSuccessString,
                                duration = StackedSnackbarDuration.Short,
                            )
                        }

                        is State.Error -> isMoreButtonLoading.value = false
                    }
                }
            }

            is State.Loading -> {
                // The second dispatch reaches Loading here, so the more button shows progress.
                state.let { current: State<*> ->
                    when (current) {
                        is State.Empty -> Unit
                        is State.Loading -> isMoreButtonLoading.value = true
                        is State.Success -> {
                            isMoreButtonLoading.value = false
                            loadInvoiceDetail()
                            snackBar.showSuccessSnackbar(
                                title = statusChangeSuccessString,
                                duration = StackedSnackbarDuration.Short,
                            )
                        }

                        is State.Error -> isMoreButtonLoading.value = false
                    }
                }
            }

            is State.Success -> {
                state.let {
                    // Checks done first, so a restarted effect holding the same Success object
                    // skips the reload and snackbar.
                    if (!it.done) {
                        state.let { s: State<*> ->
                            when (s) {
                                is State.Empty -> Unit
                                is State.Loading -> isMoreButtonLoading.value = true
                                is State.Success -> {
                                    isMoreButtonLoading.value = false
                                    // Reloads the invoice so the screen reflects the outcome of
                                    // the request.
                                    loadInvoiceDetail()
                                    snackBar.showSuccessSnackbar(
                                        title = statusChangeSuccessString,
                                        duration = StackedSnackbarDuration.Short,
                                    )
                                }

                                is State.Error -> isMoreButtonLoading.value = false
                            }
                        }
                        // Written last, so an exception in the reload or snackbar call leaves done
                        // false and the work runs again next time.
                        it.done = true
                    }
                }
            }

            is State.Error -> {
                state.let {
                    if (!it.done) {
                        // Handles the error using the separately supplied ErrorResponse, not data
                        // taken from the State.
                        error.handleErrorResponse(
                            screenHelper = screenHelper,
                            mainNavController = mainNavController,
                            mySnackBar = errorSnackBar,
                            message = errorMessage,
                        )
                        // For an Error value this second dispatch only sets isMoreButtonLoading to
                        // false.
                        state.let { s2: State<*> ->
                            when (s2) {
                                is State.Empty -> Unit
                                is State.Loading -> isMoreButtonLoading.value = true
                                is State.Success -> {
                                    isMoreButtonLoading.value = false
                                    loadInvoiceDetail()
                                    snackBar.showSuccessSnackbar(
                                        title = statusChangeSuccessString,
                                        duration = StackedSnackbarDuration.Short,
                                    )
                                }

                                is State.Error -> isMoreButtonLoading.value = false
                            }
                        }
                        // Records the Error as handled, so the error message is not shown again
                        // for this instance.
                        it.done = true
                    }
                }
            }
        }
        // The effect owns no resources, so its dispose step does nothing.
        return object : DisposableEffectResult {
            override fun dispose() {
            }
        }
    }
}
