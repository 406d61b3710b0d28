/*
 * Applies the outcome of a contact delete request to the dialog's UI state when run as a
 * DisposableEffect body, since the class is itself the function type such an effect takes. Each
 * invoke reads the one state given at construction. Loading turns on the button spinner. Success
 * closes the dialog and calls onDone. Error first reports the error through handleErrorResponse
 * and then closes the dialog. Success and Error set the state's done flag, so a given state object
 * is acted on at most once even if the effect runs again.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

/**
 * isButtonLoading and showDialog are only written here, never read, and both are owned by the
 * caller that builds this effect.
 */
class ContactDeleteDialogEffect(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val mySnackBar: StackedSnakbarHostState,
    private val errorMessage: String,
    private val isButtonLoading: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
    private val onDone: () -> Unit
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        when (state) {
            is State.Empty -> {
                // The inner when tests the same state again, so only its Empty branch can match
                // here and nothing changes.
                when (state) {
                    is State.Empty -> {}
                    is State.Loading -> {
                        isButtonLoading.value = true
                    }

                    is State.Success -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                        onDone.invoke()
                    }

                    is State.Error -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                    }
                }
            }

            is State.Loading -> {
                // Only the inner Loading branch can match, and this case has no done check, so
                // every run with a Loading state sets the spinner on again.
                when (state) {
                    is State.Empty -> {}
                    is State.Loading -> {
                        isButtonLoading.value = true
                    }

                    is State.Success -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                        onDone.invoke()
                    }

                    is State.Error -> {
                        isButtonLoading.value = false
                        showDialog.value = false
                    }
                }
            }

            is State.Success -> {
                // done lives on the state object itself, so a second run with the same Success
                // instance skips this block and onDone is not called twice.
                if (!state.done) {
                    when (state) {
                        is State.Empty -> {}
                        is State.Loading -> {
                            isButtonLoading.value = true
                        }

                        is State.Success -> {
                            isButtonLoading.value = false
                            showDialog.value = false
                            onDone.invoke()
                        }

                        is State.Error -> {
                            isButtonLoading.value = false
                            showDialog.value = false
                        }
                    }
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // The error is reported before the dialog closes, and the details come from
                    // error, not from state, together with errorMessage.
                    error.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        mySnackBar,
                        errorMessage
                    )
                    when (state) {
                        is State.Empty -> {}
                        is State.Loading -> {
                            isButtonLoading.value = true
                        }

                        is State.Success -> {
                            isButtonLoading.value = false
                            showDialog.value = false
                            onDone.invoke()
                        }

                        is State.Error -> {
                            isButtonLoading.value = false
                            showDialog.value = false
                        }
                    }
                    state.done = true
                }
            }
        }
        // Nothing needs releasing, so the dispose callback is empty.
        return scope.onDispose { }
    }
}
