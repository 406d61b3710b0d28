/*
 * Shows a paged grid of product price entries and lets the user add, rename and delete them
 * through ProductPriceViewModel. The paged list and the three operation states (add, edit, delete)
 * come from the view model. Each operation state drives a DisposableEffect that toggles dialog
 * visibility and loading flags, and on success also refreshes the list and shows a snackbar. Rows,
 * the add button and both dialogs share remembered selection state (id, name, edit mode). Rows set
 * that state before opening a dialog, the dialog's confirm calls the view model, and the matching
 * effect closes the dialog once a result arrives.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.screen.dialog.InputDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProductPriceViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Hosts both dialogs and the grid, and routes every row, button and dialog callback through shared
 * remembered state; the view model, snackbar host and platform default to injected or ambient
 * values.
 */
@Composable
fun ProductPriceSettingTab(
    viewModel: ProductPriceViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    platform: Platform = getPlatform(),
) {
    // Used by the grid, refreshed after every successful operation, and its itemCount tells the
    // add button whether the list is empty.
    val priceList = viewModel.productPriceDataPaging.collectAsLazyPagingItems()
    // Reading these through delegation makes the tab recompose whenever the view model posts a new
    // operation State; each State instance carries a mutable done flag used below.
    val addPriceState by viewModel.addProductPriceData
    val editPriceState by viewModel.editProductPriceData
    val deletePriceState by viewModel.deleteProductPriceData

    // The MutableState holders themselves, not their values, are handed to the dialogs as visible,
    // so a dialog can flip them directly; only .value is ever changed, never the variable.
    var showInputDialog = remember { mutableStateOf(false) }
    var showDeleteDialog = remember { mutableStateOf(false) }
    // Null means nothing is selected; onConfirm takes the edit path only when this is non-null and
    // isEditMode is set.
    val selectedPriceId = remember { mutableStateOf<Long?>(null) }
    var selectedPriceName = remember { mutableStateOf("") }
    var isEditMode = remember { mutableStateOf(false) }
    // Add and edit share this flag because both use the same input dialog's save button.
    var isInputLoading = remember { mutableStateOf(false) }
    var isDeleteLoading = remember { mutableStateOf(false) }

    // Shared between the grid and the add button so the button can react to scroll direction.
    val lazyGridState = rememberLazyGridState()

    // Resolved during composition so the effect bodies below only pass ready strings to the
    // snackbar.
    val createdSuccessString = stringResource(TextKey.price_title_created)
    val updatedSuccessString = stringResource(TextKey.price_title_updated)
    val deletedSuccessString = stringResource(TextKey.price_title_deleted)

    priceList.HandlePagingError()

    // Each operation result is handled once: success/error states are marked done after processing
    val addResult = addPriceState
    // Composition locals and injection can only be read during composition, so they are captured
    // here for use inside the effect body.
    val addScreenHelper = koinInject<ScreenHelper>()
    val addNavController: NavHostController = LocalRootNavController.current
    val addSnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
    // A failure that is not an ErrorThrowable, or one without an errorResponse, falls back to an
    // UnKnown status; for example, a plain exception thrown by the network layer is reported as
    // UnKnown.
    val addError: ErrorResponse? = if (addResult is State.Error) {
        (addResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty when there is no error; it is also an effect key, so a changed message reruns the
    // effect.
    val addErrorMessage = addError?.errorMessage() ?: ""
    // Reruns whenever the view model posts a new State instance. The done check stops a result
    // from being handled twice, for example when the tab re-enters composition while the view
    // model still holds the same Success object. There is nothing to release, so onDispose is
    // empty.
    DisposableEffect(addResult, addErrorMessage) {
        when (addResult) {
            is State.Empty -> {}
            is State.Loading -> {
                // Shows progress on the dialog's save button while the request runs.
                isInputLoading.value = true
            }
            is State.Success -> if (!addResult.done) {
                isInputLoading.value = false
                showInputDialog.value = false
                selectedPriceName.value = ""
                selectedPriceId.value = null
                priceList.refresh()
                mySnackBar.showSuccessSnackbar(
                    createdSuccessString,
                    duration = StackedSnackbarDuration.Short
                )
                viewModel.clearOperations()
                addResult.done = true
            }
            is State.Error -> if (!addResult.done) {
                // The input dialog stays open on failure so the user can correct the title and
                // save again; only the spinner is stopped.
                addError?.handleErrorResponse(addScreenHelper, addNavController, addSnackBar, addErrorMessage)
                isInputLoading.value = false
                viewModel.clearOperations()
                addResult.done = true
            }
        }
        onDispose {}
    }

    // Same handling as add, differing only in the success message.
    val editResult = editPriceState
    val editScreenHelper = koinInject<ScreenHelper>()
    val editNavController: NavHostController = LocalRootNavController.current
    val editSnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
    val editError: ErrorResponse? = if (editResult is State.Error) {
        (editResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val editErrorMessage = editError?.errorMessage() ?: ""
    DisposableEffect(editResult, editErrorMessage) {
        when (editResult) {
            is State.Empty -> {}
            is State.Loading -> {
                isInputLoading.value = true
            }
            is State.Success -> if (!editResult.done) {
                isInputLoading.value = false
                showInputDialog.value = false
                selectedPriceName.value = ""
                selectedPriceId.value = null
                priceList.refresh()
                mySnackBar.showSuccessSnackbar(
                    updatedSuccessString,
                    duration = StackedSnackbarDuration.Short
                )
                viewModel.clearOperations()
                editResult.done = true
            }
            is State.Error -> if (!editResult.done) {
                editError?.handleErrorResponse(editScreenHelper, editNavController, editSnackBar, editErrorMessage)
                isInputLoading.value = false
                viewModel.clearOperations()
                editResult.done = true
            }
        }
        onDispose {}
    }

    // Delete drives its own loading flag and the confirmation dialog rather than the input dialog.
    val deleteResult = deletePriceState
    val deleteScreenHelper = koinInject<ScreenHelper>()
    val deleteNavController: NavHostController = LocalRootNavController.current
    val deleteSnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
    val deleteError: ErrorResponse? = if (deleteResult is State.Error) {
        (deleteResult.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val deleteErrorMessage = deleteError?.errorMessage() ?: ""
    DisposableEffect(deleteResult, deleteErrorMessage) {
        when (deleteResult) {
            is State.Empty -> {}
            is State.Loading -> {
                // Shows progress on the confirm button of the delete dialog.
                isDeleteLoading.value = true
            }
            is State.Success -> if (!deleteResult.done) {
                isDeleteLoading.value = false
                showDeleteDialog.value = false
                selectedPriceName.value = ""
                selectedPriceId.value = null
                priceList.refresh()
                mySnackBar.showSuccessSnackbar(
                    deletedSuccessString,
                    duration = StackedSnackbarDuration.Short
                )
                viewModel.clearOperations()
                deleteResult.done = true
            }
            is State.Error -> if (!deleteResult.done) {
                deleteError?.handleErrorResponse(deleteScreenHelper, deleteNavController, deleteSnackBar, deleteErrorMessage)
                isDeleteLoading.value = false
                // Unlike add and edit, a failed delete also closes its dialog, so the user must
                // reopen it from the row menu to retry.
                showDeleteDialog.value = false
                viewModel.clearOperations()
                deleteResult.done = true
            }
        }
        onDispose {}
    }

    // Title switches between edit and add by isEditMode; the text field is seeded from
    // selectedPriceName, which is the row's name in edit mode and empty otherwise.
    InputDialog(
        visible = showInputDialog,
        message = if (isEditMode.value) stringResource(TextKey.edit_price_title) else stringResource(TextKey.add_price_title),
        doneText = stringResource(TextKey.save),
        cancelText = stringResource(TextKey.cancel),
        inputText = selectedPriceName.value,
        inputHint = stringResource(TextKey.title),
        inputLength = 100,
        isButtonLoading = isInputLoading.value,
        onConfirm = { inputValue ->
            if (isEditMode.value && selectedPriceId.value != null) {
                // The condition above already checked selectedPriceId for null; if edit mode is
                // set but no id is selected, the input is submitted as a new entry instead.
                viewModel.editProductPrice(selectedPriceId.value!!, inputValue)
            } else {
                // Used both for the add button and for edit mode without a selected id.
                viewModel.addProductPrice(inputValue)
            }
        },
        onDismiss = {
            showInputDialog.value = false
            isInputLoading.value = false
            selectedPriceName.value = ""
            selectedPriceId.value = null
            isEditMode.value = false
            viewModel.clearOperations()
        }
    )

    // Confirm does nothing when no entry is selected; dismiss resets the selection and the view
    // model's operation states.
    ConfirmDialog(
        visible = showDeleteDialog,
        title = stringResource(TextKey.delete_price_title),
        description = stringResource(TextKey.confirm_delete_price_title),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isDeleteLoading.value,
        onConfirm = {
            if (selectedPriceId.value != null) {
                viewModel.deleteProductPrice(selectedPriceId.value!!)
            }
        },
        onDismiss = {
            showDeleteDialog.value = false
            isDeleteLoading.value = false
            selectedPriceId.value = null
            selectedPriceName.value = ""
            viewModel.clearOperations()
        },
    )

    // The add button clears the selection and edit mode before opening the input dialog, so stale
    // values from an earlier edit never prefill it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            AddFloatingButton(
                text = stringResource(TextKey.add_price_title),
                isScrollingUp = lazyGridState.isScrollingUp(),
                isEmpty = priceList.itemCount == 0,
                onClick = {
                    isEditMode.value = false
                    selectedPriceId.value = null
                    selectedPriceName.value = ""
                    showInputDialog.value = true
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Width at or below MD gives one column, above MD up to XL gives two, and wider gives
            // three; for example, a width between MD and XL yields a two-column grid.
            val columns = when {
                LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD) -> 1
                LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL) -> 2
                else -> 3
            }

            // Items are keyed by id so each row keeps its own remembered state, such as an open
            // menu, across refreshes; pull-to-refresh and retry map to the paging refresh and
            // retry calls.
            Table(
                lazyGridState = lazyGridState,
                gridCellCount = columns,
                list = priceList,
                key = priceList.itemKey { it.id },
                listViewType = ListViewType.GRID,
                onRefresh = {
                    priceList.refresh()
                },
                onRetry = {
                    priceList.retry()
                },
                gridContent = { item ->
                    ProductPriceListItem(
                        item = item,
                        onDeleteClick = {
                            selectedPriceId.value = it
                            showDeleteDialog.value = true
                        },
                        onEditClick = {
                            isEditMode.value = true
                            selectedPriceId.value = it.id
                            selectedPriceName.value = it.name
                            showInputDialog.value = true
                        }
                    )
                },
                emptyTitle = stringResource(TextKey.no_price_list_title_found),
                platform = platform
            )
        }
    }
}

/**
 * Draws one price entry as its name followed by an overflow button whose menu offers edit and
 * delete; it forwards those choices through the two callbacks and owns only the menu's open state.
 */
@Composable
private fun ProductPriceListItem(
    item: ProductPriceListItemResponse,
    onDeleteClick: (id: Long) -> Unit = {},
    onEditClick: (item: ProductPriceListItemResponse) -> Unit = {},
) {
    // Remembered per row, so opening one row's menu leaves the others closed.
    val showMenu = remember { mutableStateOf(false) }

    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = {},
        content = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight gives the name all remaining width and pushes the menu button to
                    // the end of the row.
                    Text(
                        modifier = Modifier
                            .padding(
                                start = 5.dp,
                                top = 5.dp,
                                bottom = 5.dp
                            )
                            .weight(1f),
                        text = item.name,
                        fontSize = 15.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )

                    Box(contentAlignment = Alignment.TopStart) {
                        SquareIconButton(
                            icon = PhosphorIcons.Regular.DotsThreeOutline,
                            size = 40.dp,
                            iconSize = 22.dp,
                            tint = MaterialTheme.colorScheme.onSurface,
                        ) {
                            // Opens the menu; it stays open until an entry is chosen or the menu
                            // is dismissed.
                            showMenu.value = true
                        }

                        // Rebuilt on each recomposition with order values 1 and 2 for edit and
                        // delete; each action closes the menu before calling its callback.
                        val popupMenuItemList = mutableListOf<PopUpMenuItem>()
                        popupMenuItemList.add(
                            PopUpMenuItem(
                                order = 1,
                                id = PopUpItem.EDIT,
                                label = stringResource(TextKey.edit),
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                icon = PhosphorIcons.Regular.PencilSimple,
                                color = MaterialTheme.colorScheme.onSurface,
                                action = {
                                    showMenu.value = false
                                    onEditClick(item)
                                }
                            )
                        )
                        // Uses the theme's error color for both icon and label to mark the
                        // destructive action.
                        popupMenuItemList.add(
                            PopUpMenuItem(
                                order = 2,
                                id = PopUpItem.DELETE,
                                label = stringResource(TextKey.delete),
                                iconColor = MaterialTheme.colorScheme.error,
                                icon = PhosphorIcons.Regular.Trash,
                                color = MaterialTheme.colorScheme.error,
                                action = {
                                    showMenu.value = false
                                    onDeleteClick(item.id)
                                }
                            )
                        )

                        // Visibility follows showMenu, and dismissing resets it to false.
                        MyPopupMenu(
                            popupMenuItemList,
                            showMenu.value,
                            onDismiss = {
                                showMenu.value = false
                            },
                        )
                    }
                }
            }
        }
    )
}
