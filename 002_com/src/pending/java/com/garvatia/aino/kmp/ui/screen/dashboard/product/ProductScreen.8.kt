package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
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
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
private fun DeleteProductDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    productMultiIdRequest: ProductMultiIdRequest,
    viewModel: ProductViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Saveable, so the loading spinner survives configuration changes while a delete is running.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    // Use pluralized key with count - if multiple, use plural form; if single, use singular
    val productMessage = if (productMultiIdRequest.list.size > 1) {
        stringResource(
            com.garvatia.aino.i18n.TextKey.value_value_items,
            productMultiIdRequest.list.size,
            stringResource(com.garvatia.aino.i18n.TextKey.product_service)
        )
    } else {
        stringResource(com.garvatia.aino.i18n.TextKey.product_service)
    }

    val deleteProductData by viewModel.deleteProductData
    val deleteSelectedProductPrint = com.garvatia.aino.i18n.TextKey.selected_items_deleted
    val deleteSelectedProductPrintArgs = com.garvatia.aino.i18n.TextKey.products_and_services
    val localizedDeletePrint = stringResource(deleteSelectedProductPrint, stringResource(deleteSelectedProductPrintArgs))

    val state = deleteProductData
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val snackBarHost = LocalSnackBarHostState.current
    // An error that is not an ErrorThrowable falls back to an unknown status, so the error handler
    // always gets a response.
    val errorResponse = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // This stays empty outside an error and is only read in the error branch.
    val localizedErrorMessage = errorResponse?.errorMessage() ?: ""

    fun onDeleteResult(result: State<String>) {
        when (result) {
            is State.Empty -> {}
            is State.Loading -> {
                isButtonLoading.value = true
            }

            is State.Success -> {
                isButtonLoading.value = false
                // The dialog closes before onDone runs, and the success snackbar is shown last.
                showDialog.value = false
                onDone()
                mySnackBar.showSuccessSnackbar(localizedDeletePrint, duration = StackedSnackbarDuration.Short)
            }

            is State.Error -> {
                isButtonLoading.value = false
                // An error also closes the dialog; its message is shown by handleErrorResponse,
                // not here.
                showDialog.value = false
            }
        }
    }

    // Each success or error result is handled once; its done flag marks it as handled
    DisposableEffect(state, localizedErrorMessage) {
        when (state) {
            is State.Empty -> onDeleteResult(state)
            is State.Loading -> onDeleteResult(state)

            is State.Success -> {
                if (!state.done) {
                    onDeleteResult(state)
                    // Marking the result done stops the same object from being handled again when
                    // the effect reruns, for example after localizedErrorMessage changes, so the
                    // snackbar and onDone fire once.
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // errorResponse is non-null here because state is State.Error, and it is
                    // handled before the dialog closes.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHost,
                        localizedErrorMessage
                    )
                    onDeleteResult(state)
                    state.done = true
                }
            }
        }
        // Nothing to release; the effect exists only to react to its keys.
        onDispose {}
    }


    ConfirmDialog(
        showDialog = showDialog,
        title = stringResource(com.garvatia.aino.i18n.TextKey.delete) + " " + stringResource(com.garvatia.aino.i18n.TextKey.product_service),
        description = stringResource(com.garvatia.aino.i18n.TextKey.confirm_delete_item, productMessage),
        confirmText = stringResource(com.garvatia.aino.i18n.TextKey.delete),
        cancelText = stringResource(com.garvatia.aino.i18n.TextKey.cancel),
        type = DialogType.RED,
        loading = isButtonLoading.value,
        onConfirm = remember(viewModel, productMultiIdRequest) {
                { viewModel.deleteProduct(productMultiIdRequest) }
            },
        onDismiss = remember(showDialog) {
               { showDialog.value = false }
           }
    )
}
