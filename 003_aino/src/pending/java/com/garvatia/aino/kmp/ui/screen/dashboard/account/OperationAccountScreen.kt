package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The form snapshot is saved as a single String so it can go through the saveable state registry.
 */
private val operationAccountSnapshotSaver: Saver<MutableState<AccountOperationRequest>, String> =
    formStringSaver(
        { state -> saveOperationAccountSnapshot(state) },
        { text -> restoreOperationAccountSnapshot(text) }
    )

@Composable
fun OperationAccountScreen(
    accountId: Long? = null,
    viewModel: AccountOperationViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false
) {
    val addAccountData by viewModel.addAccountData
    val editAccountData by viewModel.editAccountData
    val accountDetailData by viewModel.accountDetailData
    // Keyed on accountId, so opening another account starts with a fresh detail, loading flag and
    // save flag.
    val accountDetail = remember(accountId) { mutableStateOf<AccountOperationRequest?>(null) }
    val isDetailLoading = remember(accountId) { mutableStateOf(false) }
    // Shared by the add and edit effects; whichever state changed last sets it.
    val isSaveLoading = remember(accountId) { mutableStateOf(false) }
    // Saveable so the reset count survives recreation; bumping it tells the content to clear the
    // form.
    var formResetKey by rememberSaveable(accountId) { mutableStateOf(0) }
    val snackBarHost = LocalSnackBarHostState.current
    val screenHelper: ScreenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val accountCreatedString = stringResource(TextKey.account_created)
    val accountUpdatedString = stringResource(TextKey.account_updated)
    val accountLoadFailedString = stringResource(TextKey.account_load_failed)
    // Runs once when the screen enters composition and drops add/edit results left in the view
    // model, so an earlier save is not acted on here.
    LaunchedEffect(Unit) {
        viewModel.clearAccountOperations()
        if (accountId == null) {
            viewModel.clearAccountDetail()
            accountDetail.value = null
        }
    }

    // Runs again whenever accountId changes; for null it repeats the clearing above, which is
    // harmless.
    LaunchedEffect(accountId) {
        if (accountId != null) {
            viewModel.getAccountOperationData(accountId)
        } else {
            viewModel.clearAccountDetail()
            accountDetail.value = null
        }
    }

    val accountDetailState = accountDetailData
    // Errors that are not an ErrorThrowable still get a response, with an unknown status, so the
    // error handler always has one.
    val accountDetailError = if (accountDetailState is State.Error) {
        (accountDetailState.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // The message is an effect key, so an error whose text changes runs the effect again.
    val accountDetailErrorMessage = accountDetailError?.let { it.errorMessage() } ?: ""
    DisposableEffect(accountDetailState, accountDetailErrorMessage) {
        // Mirrors the detail state on the loading flag and the loaded account
        val handleState: () -> Unit = {
            when (accountDetailState) {
                is State.Empty -> {
                    isDetailLoading.value = false
                    accountDetail.value = null
                }
                is State.Loading -> {
                    isDetailLoading.value = true
                }
                is State.Success -> {
                    isDetailLoading.value = false
                    accountDetail.value = accountDetailState.data
                }
                is State.Error -> {
                    isDetailLoading.value = false
                    accountDetail.value = null
                    mySnackBar.showErrorSnackbar(accountLoadFailedString, duration = StackedSnackbarDuration.Short)
                }
            }
        }
        // Success and error are handled only once
        when (accountDetailState) {
            is State.Empty, is State.Loading -> handleState()
            is State.Success -> if (!accountDetailState.done) {
                handleState()
                // Marks the state as consumed, so a later run of this effect with the same state
                // object does not apply it twice.
                accountDetailState.done = true
            }
            is State.Error -> if (!accountDetailState.done) {
                // The shared error handling runs first, then the load-failed snackbar and the
                // state reset.
                accountDetailError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarHost,
                    accountDetailErrorMessage
                )
                handleState()
                accountDetailState.done = true
            }
        }
        // Nothing to release; the effect is used only to react to its keys.
        onDispose { }
    }

    val addAccountState = addAccountData
    val addAccountError = if (addAccountState is State.Error) {
        (addAccountState.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val addAccountErrorMessage = addAccountError?.let { it.errorMessage() } ?: ""
    DisposableEffect(addAccountState, addAccountErrorMessage) {
        val handleState: () -> Unit = {
            when (addAccountState) {
                is State.Empty -> {
                    isSaveLoading.value = false
                }
                is State.Loading -> {
                    isSaveLoading.value = true
                }
                is State.Success -> {
                    isSaveLoading.value = false
                    val response = addAccountState.data
                    val handledResult = sendDropdownResultIfNeeded(
                        mainNavController,
                        DropdownType.ACCOUNTS,
                        response?.id
                    )
                    // When a dropdown on the previous screen asked for the new account, the id is
                    // sent back and the screen closes; otherwise the form is cleared for another
                    // entry.
                    if (handledResult) {
                        mainNavController.navigateUp()
                    } else {
                        formResetKey += 1
                    }
                    mySnackBar.showSuccessSnackbar(accountCreatedString, duration = StackedSnackbarDuration.Short)
                    // Resets the add result so this success is not handled again.
                    viewModel.clearAccountOperations()
                }
                is State.Error -> {
                    isSaveLoading.value = false
                }
            }
        }
        when (addAccountState) {
            is State.Empty, is State.Loading -> handleState()
            is State.Success -> if (!addAccountState.done) {
                handleState()
                // Without this flag a repeat run of the effect would navigate or reset the form
                // again.
                addAccountState.done = true
            }
            is State.Error -> if (!addAccountState.done) {
                addAccountError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarHost,
                    addAccountErrorMessage
                )
                handleState()
                addAccountState.done = true
            }
        }
        onDispose { }
    }

    val editAccountState = editAccountData
    val editAccountError = if (editAccountState is State.Error) {
        (editAccountState.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val editAccountErrorMessage = editAccountError?.let { it.errorMessage() } ?: ""
    DisposableEffect(editAccountState, editAccountErrorMessage) {
        val handleState: () -> Unit = {
            when (editAccountState) {
                is State.Empty -> {
                    isSaveLoading.value = false
                }
                is State.Loading -> {
                    isSaveLoading.value = true
                }
                is State.Success -> {
                    isSaveLoading.value = false
                    // An edit always returns to the previous screen, unlike add, which may stay
                    // and clear the form.
                    mainNavController.navigateUp()
                    mySnackBar.showSuccessSnackbar(accountUpdatedString, duration = StackedSnackbarDuration.Short)
                    viewModel.clearAccountOperations()
                }
                is State.Error -> {
                    isSaveLoading.value = false
                }
            }
        }
        when (editAccountState) {
            is State.Empty, is State.Loading -> handleState()
            is State.Success -> if (!editAccountState.done) {
                handleState()
                editAccountState.done = true
            }
            is State.Error -> if (!editAccountState.done) {
                editAccountError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarHost,
                    editAccountErrorMessage
                )
                handleState()
                editAccountState.done = true
            }
        }
        onDispose { }
    }

    // The form state is scoped to the "account" form and this accountId, so forms for different
    // accounts do not share fields.
    OperationFormStateScope("account", accountId) {
        OperationAccountContent(
            mainNavController = mainNavController,
            viewModel = viewModel,
            accountId = accountId,
            accountDetail = accountDetail,
            isSaveLoading = isSaveLoading,
            isDetailLoading = isDetailLoading,
            isDialog = isDialog,
            formResetKey = formResetKey
        )
    }
}
