package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.AccountIdRequest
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
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Confirmation dialog that deletes the account and reacts to the result of the request.
@Composable
private fun DeleteAccountDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    accountIdRequest: AccountIdRequest,
    viewModel: AccountViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = { }
) {

    val deleteAccountData by viewModel.deleteAccountData
    val deleteSuccessMessage = stringResource(
        TextKey.value_deleted,
        stringResource(TextKey.account)
    )

    val res = deleteAccountData
    // rememberSaveable keeps the spinner state across configuration changes while a request is
    // running.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    // Error handling reports through the snackbar host of the composition, not the parameter
    val errorSnackBar = LocalSnackBarHostState.current
    // An error whose cause is not an ErrorThrowable becomes an UnKnown ErrorResponse, so every
    // Error state yields a non-null response and every other state yields null.
    val errorResponse = when (val res = res) {
        is State.Error -> {
            (res.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        }

        else -> null
    }

    val errorMessage = errorResponse?.errorMessage() ?: ""
    // Keyed on the state and its message, so the branches run again only when either changes.
    DisposableEffect(res, errorMessage) {
        when (res) {
            is State.Empty -> {

            }

            is State.Loading -> {
                isButtonLoading.value = true
            }

            is State.Success -> {
                // The done flag marks this result as handled, so the effect running again for the
                // same state never repeats onDone or the success snackbar.
                if (!(res as State.Success<String>).done) {
                    isButtonLoading.value = false
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        message = deleteSuccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    (res as State.Success<String>).done = true
                }
            }

            is State.Error -> {
                // Like the success branch, done keeps the error from being reported more than once
                // for the same state.
                if (!(res as State.Error).done) {
                    // errorResponse is non-null here because res is an Error.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        errorSnackBar,
                        errorMessage
                    )
                    isButtonLoading.value = false
                    showDialog.value = false
                    (res as State.Error).done = true
                }
            }
        }
        // Nothing to release; the effect only reacts to state changes.
        onDispose {

        }
    }

    ConfirmDialog(
        showDialog = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.account)}",
        text = stringResource(
            TextKey.confirm_delete_item,
            stringResource(TextKey.account),
        ),
        typeAgree = stringResource(TextKey.delete),
        typeDisagree = stringResource(TextKey.cancel),
        typeAgreeColor = DialogType.RED,
        isButtonLoading = isButtonLoading.value,
        onAgree = remember(viewModel, accountIdRequest) {
            {
                // The outcome arrives through deleteAccountData and is handled by the effect
                // above, not here.
                viewModel.deleteAccount(accountIdRequest)
            }
        },
        onDismiss = remember(showDialog) {
            {
                showDialog.value = false
            }
        })

}
