package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/*
 * Shows the confirmation dialog for deleting a money source, runs the delete request
 * and reports its result.
 */
@Composable
private fun DeleteSourceDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    sourceIdRequest: SourceIdRequest,
    viewModel: SourceViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Saveable, so the loading spinner survives configuration changes while a request is running.
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }
    val denyInviteData by viewModel.deleteSourceData
    val successMessage = stringResource(
        TextKey.value_deleted,
        stringResource(TextKey.money_source)
    )

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val state = denyInviteData
    val errorResponse =
        if (state is State.Error) {
            (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    // No error gives an empty message.
    val errorMessage = errorResponse?.let { errorMessage(it) } ?: ""
    val localSnackBar = LocalSnackBarHostState.current

    // Reruns whenever the delete state or its message changes; the view model holds the state, so
    // a state already handled can arrive again.
    DisposableEffect(state, errorMessage) {
        when (state) {
            is State.Empty -> {}
            is State.Loading -> isDenyButtonLoading.value = true
            is State.Success<*> -> {
                // done is stored on the state object itself, so each success closes the dialog,
                // calls onDone and shows the snackbar only once.
                if (!state.done) {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        message = successMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    // Marked last, after every side effect has run.
                    state.done = true
                }
            }

            is State.Error -> {
                // Same once-only rule as success: the error is reported once, then the dialog
                // closes.
                if (!state.done) {
                    handleErrorResponse(errorResponse, screenHelper, mainNavController, localSnackBar, errorMessage)
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    state.done = true
                }
            }
        }
        // Nothing to release; the effect is used only for its keys.
        onDispose { }
    }

    ConfirmDialog(
        visible = showDialog,
        title = stringResource(TextKey.delete) + " " + stringResource(TextKey.money_source),
        message = stringResource(
            TextKey.confirm_delete_item,
            stringResource(TextKey.money_source)
        ),
        confirmText = stringResource(TextKey.delete),
        cancelText = stringResource(TextKey.cancel),
        dangerous = DialogType.RED,
        isLoading = isDenyButtonLoading.value,
        onConfirm = remember(viewModel, sourceIdRequest) {
            { viewModel.deleteSource(sourceIdRequest) }
        },
        onDismiss = remember(showDialog) {
            { showDialog.value = false }
        })
}
