package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.ContactMultiIdRequest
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
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Confirmation dialog for deleting the selected contacts. It reacts to the state of the
// delete request, runs the matching side effects, and wires up the confirm and dismiss actions.
@Composable
private fun DeleteContactDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    contactMultiIdRequest: ContactMultiIdRequest,
    viewModel: ContactViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }
    // With three selected ids this reads "3" plus the contact text. With one or none it is the
    // contact text alone.
    val contactText = if (contactMultiIdRequest.list.size > 1) contactMultiIdRequest.list.size.toString() + " ${stringResource(TextKey.contact)}" else stringResource(TextKey.contact)
    val denyInviteData by viewModel.deleteContactData
    val message = stringResource(TextKey.selected_items_deleted, stringResource(TextKey.contacts))

    val deleteState = denyInviteData

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current

    // An error whose cause is not an ErrorThrowable still gets a response with an UnKnown status,
    // so error handling always has something to act on. Any other state gives null.
    val errorResponse: ErrorResponse? = when (val state = deleteState) {
        is State.Error -> (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(
            StatusResponse.UnKnown
        )

        else -> null
    }

    val errorMessageText = errorResponse?.let { errorMessage(it) } ?: ""

    // Keyed on both values because errorMessageText comes from the same state. A new result, or a
    // changed message for it, restarts the effect.
    DisposableEffect(deleteState, errorMessageText) {
        when (val state = deleteState) {
            is State.Success -> {
                // The done flag is kept on the state object itself, so success or error handling
                // runs once per result even if this effect restarts or the dialog recomposes.
                // Without it, the snackbar and onDone would fire again.
                if (!state.done) {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        message,
                        duration = StackedSnackbarDuration.Short
                    )
                }

                state.done = true
            }

            is State.Error -> {
                if (!state.done) {
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHostState,
                        errorMessageText
                    )
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                }
                state.done = true
            }

            is State.Empty -> {

            }

            is State.Loading -> {
                // Only a success or error result turns the loading indicator off again.
                isDenyButtonLoading.value = true
            }
        }
        onDispose {
        }
    }
    ConfirmDialog(
        show = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.contact)}",
        text = stringResource(TextKey.confirm_delete_item, contactText),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isLoading = isDenyButtonLoading.value,
        onConfirm = remember(viewModel,contactMultiIdRequest) { { viewModel.deleteContact(contactMultiIdRequest) } },
        onDismiss = remember(showDialog) { { showDialog.value = false } }
    )
}
