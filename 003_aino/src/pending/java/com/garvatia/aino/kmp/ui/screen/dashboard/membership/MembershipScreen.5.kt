package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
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
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Delete confirmation dialog: watches the delete request state, shows progress, reports errors
// and success, and sends the delete request when the user confirms.
@Composable
private fun DeleteMembershipDialog(
    showDialog: MutableState<Boolean>,
    membershipId: Long?,
    viewModel: MembershipViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    val isLoading: MutableState<Boolean> = remember { mutableStateOf(false) }
    val deleteState by viewModel.deleteMembershipData
    val userLabel = stringResource(TextKey.user)
    val deletedMessage = stringResource(TextKey.value_deleted, userLabel)

    // Snapshot of the state handled in this composition
    val deleteData = deleteState

    val screenHelper = koinInject<ScreenHelper>()
    val navController = LocalRootNavController.current
    // Errors are reported through the ambient snackbar host, while success uses the mySnackBar
    // parameter.
    val currentMySnackBar = LocalSnackBarHostState.current

    // An error that is not an ErrorThrowable still gets a response, with the UnKnown status, so
    // the error handler always has something to report.
    val errorResponse = if (deleteData is State.Error) {
        (deleteData.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorMessage = errorResponse?.let { errorMessage(it) } ?: ""
    // Keyed on the state and the error text, so the effect runs again whenever either changes.
    DisposableEffect(deleteData, errorMessage) {
        val consumeState: (State<String>) -> Unit = { state ->
            when (state) {
                is State.Empty -> Unit
                is State.Loading -> {
                    // The dialog stays open while loading so ConfirmDialog can show progress.
                    isLoading.value = true
                }
                is State.Success -> {
                    isLoading.value = false
                    showDialog.value = false
                    viewModel.clearOperations()
                    onDone()
                    mySnackBar.showSuccessSnackbar(deletedMessage, duration = StackedSnackbarDuration.Short)
                }
                is State.Error -> {
                    isLoading.value = false
                    showDialog.value = false
                    viewModel.clearOperations()
                }
            }
        }
        // Success and error states are handled only once
        when (deleteData) {
            is State.Empty -> consumeState(deleteData)
            is State.Loading -> consumeState(deleteData)
            is State.Success -> {
                // The done flag lives on the state object, so recompositions that see the same
                // Success state skip it and onDone and the snackbar fire once. It is set only
                // after consuming.
                if (!deleteData.done) {
                    consumeState(deleteData)
                    deleteData.done = true
                }
            }
            is State.Error -> {
                if (!deleteData.done) {
                    // errorResponse is never null here because deleteData is a State.Error. This
                    // runs before the dialog closes.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        navController,
                        currentMySnackBar,
                        errorMessage
                    )
                    consumeState(deleteData)
                    deleteData.done = true
                }
            }
        }
        // Nothing to release, because all work happens while the effect runs.
        onDispose { }
    }

    ConfirmDialog(
        showDialog = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.user)}",
        message = stringResource(TextKey.confirm_delete_item, stringResource(TextKey.user)),
        stringResource(TextKey.delete),
        stringResource(TextKey.cancel),
        DialogType.RED,
        isLoading = isLoading.value,
        onConfirm = remember(membershipId, viewModel) {
            {
                // A null membershipId makes confirm do nothing, and the dialog stays open.
                membershipId?.let {
                    viewModel.deleteMembership(DeleteMembershipRequest(it))
                }
            }
        },
        onCancel = remember(showDialog) {
            {
                showDialog.value = false
            }
        }
    )
}
