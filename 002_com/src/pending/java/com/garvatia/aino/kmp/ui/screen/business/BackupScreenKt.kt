package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.PasswordTextField
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Bottom sheet that asks for the backup password, starts the restore and reacts to its result.
@Composable
private fun RestoreBackupDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    viewModel: BackupViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    businessId : Long,
    backupId : Long?,
    backupName : String
) {
    val restoreBusinessData by viewModel.restoreBackupData
    // rememberSaveable keeps the loading flag across recreation, so the button does not become
    // active again in the middle of a restore.
    val isRestoreButtonLoading = rememberSaveable { mutableStateOf(false) }
    val passwordTextField = rememberTextField()
    val backupRestoreSuccessString =
        stringResource(TextKey.backup_restored_successfully)
    val incorrectPasswordString = stringResource(TextKey.password_is_incorrect)
    var afterDismissAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    val result = restoreBusinessData
    val errorResponse = if (result is State.Error) {
        // Errors that are not ErrorThrowable fall back to an UnKnown status, so errorMessage
        // always has a response to read.
        result.error.let { (it as? ErrorThrowable)?.errorResponse }
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val errorSnackBar = LocalSnackBarHostState.current
    // When the state is not an error, the message is empty.
    val errorMessage = errorResponse?.errorMessage() ?: ""
    val handleResult: (State<String>) -> Unit = {
        when (it) {
            is State.Empty -> {}
            is State.Loading -> {
                isRestoreButtonLoading.value = true
            }

            is State.Success -> {
                isRestoreButtonLoading.value = false
                // The success message waits until the sheet has been dismissed, and
                // onDismissRequest shows it from there.
                afterDismissAction = {
                    mySnackBar.add(backupRestoreSuccessString)
                }
                showDialog.value = false
            }

            is State.Error -> {
                isRestoreButtonLoading.value = false
                // Status UserNotFound is shown as a wrong backup password: the message goes on the
                // password field and the field takes focus.
                if ((it.error as ErrorThrowable).errorResponse.status == StatusResponse.UserNotFound) {
                    passwordTextField.error.value = incorrectPasswordString
                    passwordTextField.focusRequester.requestFocus()
                }
            }
        }
    }
    // Keyed on the result and its message, so the effect runs again whenever either one changes.
    DisposableEffect(result, errorMessage) {
        when (result) {
            is State.Empty, is State.Loading -> handleResult(result)
            is State.Success -> {
                // Success and Error are handled only once per state object, because the state
                // comes from the view model and would otherwise repeat the snackbar and dismissal
                // whenever this effect runs again.
                if (result.done.not()) {
                    handleResult(result)
                    result.done = true
                }
            }

            is State.Error -> {
                if (result.done.not()) {
                    // Shared error handling runs first, and the handling specific to this sheet
                    // runs after it.
                    handleErrorResponse(
                        errorResponse,
                        screenHelper,
                        mainNavController,
                        errorSnackBar,
                        errorMessage
                    )
                    handleResult(result)
                    result.done = true
                }
            }
        }
        onDispose {}
    }
    AinoModalBottomSheet(
        showDialog = showDialog.value,
        onDismissRequest = remember(showDialog) {
            {
                showDialog.value = false
                // Run the deferred action and then clear it, so a later dismissal does not show
                // the success message a second time.
                afterDismissAction?.invoke()
                afterDismissAction = null
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = {},
    ) {
        val emptyPasswordString = ErrorResponse(StatusResponse.EmptyPassword).errorMessage()
        Column {
            Text(
                stringResource(
                    TextKey.entering_backup_password_for_data_recovery,
                    "backup_name" to backupName
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
            Spacer(Modifier.height(32.dp))
            Column(Modifier.padding(horizontal = 24.dp)) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically
            )
            {
                Text(text = "*: ", color = MaterialTheme.colorScheme.error)
                Text(
                    text = stringResource(TextKey.recovery_password) + ":",
                    style = MaterialTheme.typography.labelSmall
                )
            }

                PasswordTextField(
                    text = passwordTextField.text,
                    onTextChange = passwordTextField.onTextChange,
                    modifier = Modifier.focusRequester(passwordTextField.focusRequester),
                    errorMessage = passwordTextField.error
                )

                Spacer(modifier = Modifier.height(24.dp))
                RestoreBusinessButton(
                    isLoading = isRestoreButtonLoading,
                    onClick = remember(
                        isRestoreButtonLoading, passwordTextField, passwordTextField.text
                    ) {
                        {
                            // Input is ignored while a restore is loading, so repeated taps never
                            // start a second restore.
                            if (passwordTextField.text.isNotEmpty()
                                && isRestoreButtonLoading.value.not()
                            ) {
                                viewModel.restoreBusinessBackup(
                                    passwordTextField.text,
                                    backupId,
                                    businessId = businessId
                                )
                            } else {
                                // A tap while loading with a non-empty password does nothing; only
                                // an empty password shows an error.
                                if (passwordTextField.text.isEmpty()) {
                                    passwordTextField.error.value = null
                                    passwordTextField.error.value = emptyPasswordString
                                    passwordTextField.focusRequester.requestFocus()
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
