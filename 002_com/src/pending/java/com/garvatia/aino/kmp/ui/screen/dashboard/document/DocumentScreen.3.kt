package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.DocumentMultiIdRequest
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
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Asks for confirmation, deletes the given journal entries and reports the outcome.
@Composable
fun DeleteDocumentDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    documentMultiIdRequest: DocumentMultiIdRequest,
    viewModel: DocumentViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = remember { {} },
) {
    val title = stringResource(key = TextKey.delete) + " " + stringResource(key = TextKey.journal_entry)
    // Only a multi-item request shows its size, e.g. three ids give "3 " plus the entry label. One
    // id or an empty list gives just the label.
    val count = if (documentMultiIdRequest.list.size > 1) {
        "${documentMultiIdRequest.list.size} ${stringResource(key = TextKey.journal_entry)}"
    } else {
        stringResource(key = TextKey.journal_entry)
    }
    val message = stringResource(key = TextKey.confirm_delete_item, count)
    val okLabel = stringResource(key = TextKey.delete)
    val cancelLabel = stringResource(key = TextKey.cancel)
    val type = DialogType.RED
    // The loading flag is saveable, so the OK button keeps its spinner after the activity is
    // recreated.
    var isDenyButtonLoading by rememberSaveable { mutableStateOf(false) }
    val denyInviteData by viewModel.deleteDocumentData
    val deleteSuccessMessage = stringResource(key = TextKey.selected_items_deleted, stringResource(key = TextKey.journal_entries))
    val state = denyInviteData
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current
    // Errors that are not ErrorThrowable, or carry no response, fall back to an UnKnown status so
    // a message can still be shown.
    val errorResponse = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorText = errorResponse?.let { errorMessage(it) } ?: ""
    // Keyed on state and errorText, so the effect runs again when the view model emits a new
    // result. The done flags keep a repeat run from acting twice.
    DisposableEffect(state, errorText) {
        val onResult: (State<String>) -> Unit = { result ->
            when (result) {
                is State.Empty -> {}
                is State.Loading -> {
                    isDenyButtonLoading = true
                }

                is State.Success -> {
                    isDenyButtonLoading = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(deleteSuccessMessage, duration = StackedSnackbarDuration.Short)
                }

                is State.Error -> {
                    isDenyButtonLoading = false
                    showDialog.value = false
                }
            }
        }
        // Success and error results are handled only once; `done` marks them as consumed
        when (state) {
            is State.Empty -> onResult(state)
            is State.Loading -> onResult(state)
            is State.Success -> {
                if (!state.done) {
                    onResult(state)
                    // This is set after onResult, so the dialog is already closed and onDone has
                    // run before the result counts as consumed.
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // errorResponse is non-null here because state is State.Error. It is reported
                    // first, and then onResult closes the dialog.
                    errorResponse.handleErrorResponse(screenHelper, mainNavController, snackBarHostState, errorText)
                    onResult(state)
                    state.done = true
                }
            }
        }
        onDispose {}
    }
    ConfirmDialog(
        showDialog = showDialog,
        title = title,
        message = message,
        okLabel = okLabel,
        cancelLabel = cancelLabel,
        type = type,
        isLoading = isDenyButtonLoading,
        onOkClick = remember(viewModel, documentMultiIdRequest) { {
            viewModel.deleteDocument(documentMultiIdRequest)
        } },
        onCancelClick = remember(showDialog) { {
            showDialog.value = false
        } },
    )
}
