package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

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
 * Runs as a DisposableEffect body and reacts once to each finished state. A Success closes the
 * delete dialog, shows a short success snackbar and navigates the browse controller up. An Error
 * first passes the error response to handleErrorResponse, with the main controller and the
 * mySnackBarIv host, and then closes the dialog. Each state's done flag is checked first and set
 * after handling, so the same state object is acted on only once. The returned result has no
 * cleanup.
 */
class TransferViewScreenDisposableEffect(
    private val state: State<*>,
    private val error: ErrorResponse,
    private val screenHelper: ScreenHelper,
    private val mainNavController: NavHostController,
    private val mySnackBarIv: StackedSnakbarHostState,
    private val errorMessage: String,
    private val showDeleteDialog: MutableState<Boolean>,
    private val mySnackBar: StackedSnakbarHostState,
    private val deleteSuccessMessage: String,
    private val browseNavController: NavHostController
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The scope argument is unused, and the branch depends only on the state fixed at
     * construction.
     */
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult {
        // Empty and Loading states change nothing: no dialog, snackbar or navigation update.
        when (state) {
            is State.Empty, is State.Loading -> {
                when (state) {
                    is State.Success -> {
                        showDeleteDialog.value = false
                        mySnackBar.showSuccessSnackbar(
                            title = deleteSuccessMessage,
                            duration = StackedSnackbarDuration.Short
                        )
                        browseNavController.navigateUp()
                    }

                    is State.Error -> {
                        showDeleteDialog.value = false
                    }

                    else -> {}
                }
            }

            is State.Success -> {
                // If the effect runs again with the same Success object, this check keeps it from
                // showing a second snackbar or navigating up twice.
                if (!state.done) {
                    when (state) {
                        is State.Success -> {
                            showDeleteDialog.value = false
                            mySnackBar.showSuccessSnackbar(
                                title = deleteSuccessMessage,
                                duration = StackedSnackbarDuration.Short
                            )
                            browseNavController.navigateUp()
                        }

                        is State.Error -> {
                            showDeleteDialog.value = false
                        }

                        else -> {}
                    }
                    // The flag lives on the state object, so the guard lasts as long as that
                    // instance rather than this effect object.
                    state.done = true
                }
            }

            is State.Error -> {
                // The same one-time guard applies to errors, so handleErrorResponse is not
                // repeated for one Error instance.
                if (!state.done) {
                    // This call runs before the dialog is closed. It uses mySnackBarIv, not the
                    // mySnackBar host that success messages use.
                    error.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        mySnackBarIv,
                        errorMessage
                    )
                    when (state) {
                        is State.Success -> {
                            showDeleteDialog.value = false
                            mySnackBar.showSuccessSnackbar(
                                title = deleteSuccessMessage,
                                duration = StackedSnackbarDuration.Short
                            )
                            browseNavController.navigateUp()
                        }

                        is State.Error -> {
                            showDeleteDialog.value = false
                        }

                        else -> {}
                    }
                    // Because this is set only after handling, done stays false if
                    // handleErrorResponse throws, and a later run will retry.
                    state.done = true
                }
            }
        }
        // DisposableEffect requires a result; dispose does nothing, because every action above is
        // a one-off UI update.
        return object : DisposableEffectResult {
            override fun dispose() {
                // Nothing to do
            }

        }
    }
}
