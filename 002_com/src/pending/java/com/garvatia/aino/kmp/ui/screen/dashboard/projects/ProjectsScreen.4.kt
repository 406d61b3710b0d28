package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.ProjectIdRequest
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
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Confirmation dialog that deletes a project and reacts to the view model's delete state.
@Composable
private fun DeleteProjectDialog(
    showDialog: MutableState<Boolean>,
    projectIdRequest: ProjectIdRequest,
    viewModel: ProjectViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    val isLoading = remember() { mutableStateOf(false) }
    val deleteProjectDataState by viewModel.deleteProjectData
    val deletedText =
        stringResource(TextKey.value_deleted, stringResource(TextKey.project))
    val deleteData = deleteProjectDataState
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val resultSnackBar = LocalSnackBarHostState.current
    val errorResponse = when (deleteData) {
        is State.Error -> (deleteData.error as? ErrorThrowable)?.errorResponse ?: run {
            ErrorResponse(StatusResponse.UnKnown)
        }

        else -> {
            null
        }
    }

    val errorMessage = errorResponse?.let { it.errorMessage() } ?: ""

    fun onDoneEntry() {
        isLoading.value = false
        showDialog.value = false
        onDone()
        mySnackBar.showSuccessSnackbar(
            deletedText, duration = StackedSnackbarDuration.Short
        )
    }

    // Each success or error state is handled only once, then marked as done.
    DisposableEffect(deleteData, errorMessage) {
        when (deleteData) {
            is State.Empty -> {}

            is State.Loading -> {
                // The loading flag reaches ConfirmDialog through isLoading until a Success or
                // Error resets it.
                isLoading.value = true
            }

            is State.Success -> {
                if (!deleteData.done) {
                    onDoneEntry()
                    // The flag lives on the state object itself, so a later composition that reads
                    // the same Success does not run onDone or show the snackbar again.
                    deleteData.done = true
                }
            }

            is State.Error -> {
                if (!deleteData.done) {
                    // errorResponse is never null here, because deleteData being an Error is
                    // exactly the case that builds it.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        resultSnackBar,
                        errorMessage
                    )
                    isLoading.value = false
                    showDialog.value = false
                    // The same guard stops the error from being reported again while the view
                    // model still holds this Error.
                    deleteData.done = true
                }
            }
        }
        // Nothing needs releasing; the effect only reacts when its keys change.
        onDispose { }
    }
    val deleteProjectData = stringResource(
        TextKey.confirm_delete_item, stringResource(TextKey.project)
    )
    ConfirmDialog(
        showDialog,
        stringResource(TextKey.delete) +
                " " + stringResource(TextKey.project),
        deleteProjectData,
        confirmButtonText = stringResource(TextKey.delete),
        dismissButtonText = stringResource(TextKey.cancel),
        dialogType = DialogType.RED, isLoading = isLoading.value,
        onConfirm = remember(projectIdRequest, viewModel) {
            {
                // A request without a projectId makes confirm do nothing, and the dialog stays
                // open.
                projectIdRequest.projectId?.let { viewModel.deleteProject(projectIdRequest) }
            }
        },
        onDismiss = remember(showDialog) {
            {
                showDialog.value = false
            }
        },
    )

}
