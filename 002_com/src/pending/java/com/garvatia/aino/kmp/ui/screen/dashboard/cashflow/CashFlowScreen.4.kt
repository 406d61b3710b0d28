/*
 * Shows a red confirmation dialog for deleting one or more cash-flow entries, titled by the
 * entry's direction and type. Confirming passes the ids to the view model's deleteCashFlow. The
 * view model then reports Loading, Success or Error through deleteCashFlowData. A DisposableEffect
 * reacts to that state: it toggles the button spinner, closes the dialog, shows a snackbar or
 * routes the error. Each Success or Error is marked done once handled, so later recompositions do
 * not repeat the snackbar or onDone.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowType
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
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun DeleteCashFlowDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    direction: CashFlowDirection,
    cashFlowType: CashFlowType,
    ids: List<Long>,
    viewModel: CashFlowViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {},
) {
    // Saveable, so the spinner flag survives configuration changes; only the effect below writes
    // it.
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }

    // RECEIVE gives income for INCOME and receipt for any other type. PAYMENT gives expense for
    // COST and payment otherwise. For example, PAYMENT with INCOME yields the payment label.
    val cashFlowLabel = when (direction) {
        CashFlowDirection.RECEIVE -> {
            if (cashFlowType == CashFlowType.INCOME) {
                stringResource(TextKey.income)
            } else {
                stringResource(TextKey.receipt)
            }
        }

        CashFlowDirection.PAYMENT -> {
            if (cashFlowType == CashFlowType.COST)
                stringResource(TextKey.expense)
            else
                stringResource(TextKey.payment)
        }
    }

    val deleteSuccessMessage = stringResource(TextKey.selected_items_deleted, cashFlowLabel)
    // With three ids and the payment label this reads "3 payment"; one id, or an empty list, uses
    // the bare label.
    val cashFlowDeleteLabel = if (ids.size > 1) {
        "${ids.size} $cashFlowLabel"
    } else {
        cashFlowLabel
    }

    val denyInviteData by viewModel.deleteCashFlowData
    val deleteCashFlow = denyInviteData
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val resultSnackBar = LocalSnackBarHostState.current
    // An Error whose cause is not an ErrorThrowable falls back to an UnKnown status response, so
    // errorResponse is non-null exactly when the state is Error.
    val errorResponse = if (deleteCashFlow is State.Error) {
        (deleteCashFlow.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Outside the Error state there is no response, so message is blank.
    val message = errorResponse?.errorMessage() ?: ""
    // Keyed on the state object and message, so the effect runs again whenever the view model
    // publishes a new state.
    DisposableEffect(deleteCashFlow, message) {
        // Success and error states are handled only once, tracked by their done flag.
        when (deleteCashFlow) {
            is State.Empty -> {}
            is State.Loading -> {
                isDenyButtonLoading.value = true
            }

            is State.Success -> {
                // The done flag lives on the state object itself, so it stays set for as long as
                // the view model keeps holding that same object.
                val successState = deleteCashFlow as State.Success<String>
                if (!successState.done) {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    // onDone runs before the snackbar is queued and before the state is marked
                    // done.
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        deleteSuccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    successState.done = true
                }
            }

            is State.Error -> {
                val errorState = deleteCashFlow as State.Error
                if (!errorState.done) {
                    // Routed through the composition-local snackbar host rather than the
                    // mySnackBar parameter, which only the success path uses.
                    errorResponse.handleErrorResponse(
                        screenHelper = screenHelper,
                        mainNavController = mainNavController,
                        mySnackBar = resultSnackBar,
                        errorMessage = message
                    )
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    errorState.done = true
                }
            }
        }
        onDispose { }
    }

    val title = stringResource(TextKey.delete) + " " + cashFlowLabel
    val confirmMessage = stringResource(TextKey.confirm_delete_item, cashFlowDeleteLabel)
    val confirmText = stringResource(TextKey.delete)
    val cancelText = stringResource(TextKey.cancel)
    ConfirmDialog(
        showDialog = showDialog,
        title = title,
        message = confirmMessage,
        confirmText = confirmText,
        cancelText = cancelText,
        dialogType = DialogType.RED,
        isDenyButtonLoading = isDenyButtonLoading.value,
        onConfirm = remember(viewModel, ids) { { viewModel.deleteCashFlow(ids) } },
        onDismiss = remember(showDialog) { { showDialog.value = false } }
    )
}
