/*
 * Shows the business list. BusinessScreen collects the paged businesses and the account states
 * from the view model and passes them to the stateless BusinessContent. A click either navigates,
 * starts the business login, or sets one of several remembered holders. A non-null or true holder
 * opens its sheet or dialog, which is composed after the content. Every request result from the
 * view model goes through StateResultEffect, which marks the result as done and then runs a
 * success callback or the shared error handling. After an accept, leave, reject, delete or
 * transfer, and on each resume, the paged list is refreshed so the rows match the server.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArrowsLeftRight
import com.adamglin.phosphoricons.duotone.Briefcase
import com.adamglin.phosphoricons.duotone.CloudArrowDown
import com.adamglin.phosphoricons.duotone.Plus
import com.adamglin.phosphoricons.duotone.SignOut
import com.adamglin.phosphoricons.duotone.Trash
import com.adamglin.phosphoricons.duotone.UserCircle
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.currencyNameList
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The business list the user graph starts on: the signed-in user with the manage-account and
 * sign-out actions, the businesses the user owns, belongs to or is invited to, and the way into
 * one of them.
 */
@Composable
fun BusinessScreen(
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {},
    viewModel: BusinessViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // The paged businesses. The callbacks below call refresh() on them after any action that
    // changes which businesses the user has.
    val businessItemFlow = viewModel.businessDataPaging.collectAsLazyPagingItems()
    // These are delegated reads of view model states, so a change to the name, the phone or the
    // account-load result recomposes the screen.
    val firstName by viewModel.firstName
    val lastName by viewModel.lastName
    val phone by viewModel.phone
    val userInformation by viewModel.userInformation
    val screenHelper = koinInject<ScreenHelper>()
    val preferencesHelper = koinInject<PreferencesHelper>()
    // Read during composition and handed to the login navigation, which runs later inside a
    // coroutine.
    val currencyNames = currencyNameList()
    // The scope belongs to this composition, so a business login still running when the screen
    // leaves composition is cancelled.
    val coroutineScope = rememberCoroutineScope()

    // Each holder opens one overlay: true, or a non-null business, shows it, and false or null
    // closes it. They use remember rather than rememberSaveable, so an open dialog does not
    // survive a configuration change.
    val showSignOutDialog = remember { mutableStateOf(false) }
    val leaveItem = remember { mutableStateOf<BusinessItemResponse?>(null) }
    val deleteItem = remember { mutableStateOf<BusinessItemResponse?>(null) }
    val denyItem = remember { mutableStateOf<BusinessItemResponse?>(null) }
    val optionsItem = remember { mutableStateOf<BusinessItemResponse?>(null) }
    val transferItem = remember { mutableStateOf<BusinessItemResponse?>(null) }

    // The account load passes only its errors on to the shared handling, because onSuccess is left
    // at its empty default here.
    StateResultEffect(userInformation, screenHelper, mainNavController, mySnackBar)
    // Run one result effect for each business whose invite was accepted and for each business
    // whose archive was requested.
    AcceptInviteEffects(viewModel, businessItemFlow, screenHelper, mainNavController, mySnackBar)
    BusinessDataArchiveEffects(viewModel, screenHelper, mainNavController, mySnackBar)

    // Worked trim example: first name "X" and an empty last name give "X " and then "X"; both
    // empty give an empty name. The loading-id sets keep only the map keys whose state is Loading,
    // so {5: Loading, 8: Success} gives {5}.
    BusinessContent(
        businessItemFlow = businessItemFlow,
        fullName = "$firstName $lastName".trim(),
        phone = phone,
        isUserLoading = userInformation is State.Loading,
        acceptLoadingIds = viewModel.acceptInviteData.filterValues { it is State.Loading }.keys,
        archiveLoadingIds = viewModel.downloadBusinessDataArchiveData.filterValues { it is State.Loading }.keys,
        isOptionalUpdateAvailable = isOptionalUpdateAvailable,
        onOptionalUpdateClick = onOptionalUpdateClick,
        onManageAccountClick = { mainNavController.navigate(Routes.Profile) },
        onSignOutClick = { showSignOutDialog.value = true },
        onAddBusinessClick = { mainNavController.navigate(Routes.AddBusiness) },
        onBusinessClick = { item ->
            coroutineScope.launch {
                // Started in the screen scope, and receives the business, the currency names and
                // the navigation controller.
                navigateAfterBusinessLogin(preferencesHelper, item, currencyNames, mainNavController, viewModel)
            }
        },
        onAcceptInviteClick = { item -> viewModel.acceptInviteBusiness(BusinessIdRequest(item.id)) },
        onDenyInviteClick = { item -> denyItem.value = item },
        onOptionsClick = { item -> optionsItem.value = item },
    )

    // The options sheet is composed only while optionsItem holds a business, and it is removed
    // again once onDismissed clears the holder.
    optionsItem.value?.let { item ->
        BusinessOptionsSheet(
            item = item,
            onDismissed = { optionsItem.value = null },
            onDownloadArchiveClick = { viewModel.downloadBusinessDataArchive(item.id, item.name) },
            onTransferSubscriptionClick = {
                viewModel.loadSubscriptionTransferTargets(item.id)
                transferItem.value = item
            },
            onLeaveClick = { leaveItem.value = item },
            onDeleteClick = { deleteItem.value = item },
        )
    }

    // On dismissal, the transfer state in the view model is cleared along with the holder. A
    // finished transfer refreshes the list, because the subscription shown on the rows may have
    // changed.
    transferItem.value?.let { item ->
        TransferSubscriptionSheet(
            sourceBusinessId = item.id,
            businessName = item.name,
            viewModel = viewModel,
            onDismissed = {
                viewModel.clearSubscriptionTransfer()
                transferItem.value = null
            },
            onDone = { businessItemFlow.refresh() },
        )
    }

    // The four dialogs are always composed, even while hidden, so that their result effects keep
    // running. Each one draws nothing while its holder is false or null.
    SignOutDialog(showSignOutDialog, viewModel, screenHelper, mainNavController, mySnackBar)
    LeaveBusinessDialog(leaveItem, viewModel, screenHelper, mainNavController, mySnackBar) {
        businessItemFlow.refresh()
    }
    DenyInviteToBusinessDialog(denyItem, viewModel, screenHelper, mainNavController, mySnackBar) {
        businessItemFlow.refresh()
    }
    DialogDeleteBusinessScreen(deleteItem, viewModel, screenHelper, mainNavController, mySnackBar) {
        businessItemFlow.refresh()
    }

    // Reloaded on every return to the list, so a changed name or phone, or a business just set up,
    // shows at once.
    OnResume {
        viewModel.getAccountData()
        businessItemFlow.refresh()
    }
}

/**
 * The error response a failed state carries; a failure without one reports the unknown status.
 */
private fun State<*>.errorResponseOrNull(): ErrorResponse? =
    (this as? State.Error)?.error?.let { (it as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown) }

/**
 * Hands a failed state to the shared error handling once; a Success or an Error is marked done so
 * a recomposition does not handle it again.
 */
@Composable
private fun <T> StateResultEffect(
    state: State<T>,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    onSuccess: (State.Success<T>) -> Unit = {},
    onError: () -> Unit = {},
) {
    // This is null for every state other than Error. An Error without an ErrorThrowable maps to
    // the unknown status.
    val errorResponse = state.errorResponseOrNull()
    // An empty text when there is no error. It is also an effect key, so a different message
    // starts the effect again.
    val errorText = errorResponse?.errorMessage() ?: ""
    // The effect restarts whenever a new State instance or a new error text arrives.
    LaunchedEffect(state, errorText) {
        // The done flag lives on the State object itself. A restart caused by recomposition, or by
        // this effect moving to another position, skips a result that was already handled.
        if (state.done) return@LaunchedEffect
        // Loading and any other state fall to the empty branch and are not marked done, so the
        // effect waits for the next state instance.
        when (state) {
            is State.Success -> {
                // The state is marked done before the callback runs, so the callback's own state
                // changes and recompositions cannot handle this result a second time.
                state.done = true
                onSuccess(state)
            }

            is State.Error -> {
                state.done = true
                // Passes the error response and its resolved text to the shared error handling.
                // The caller's onError runs afterwards.
                errorResponse.handleErrorResponse(screenHelper, mainNavController, mySnackBar, errorText)
                onError()
            }

            else -> {}
        }
    }
}

/**
 * One result per invited business: an accepted invitation refreshes the list so the business
 * opens like the others.
 */
@Composable
private fun AcceptInviteEffects(
    viewModel: BusinessViewModel,
    businessItemFlow: LazyPagingItems<BusinessItemResponse>,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
) {
    // Resolved during composition, because onSuccess runs later inside the effect.
    val acceptedMessage = stringResource(TextKey.request_accepted)
    // Effects here are placed by their order in the map, not by a key. When an entry moves, the
    // effect at that position gets a different state and restarts, and the done flag stops any
    // repeat handling.
    viewModel.acceptInviteData.values.forEach { state ->
        StateResultEffect(state, screenHelper, mainNavController, mySnackBar, onSuccess = {
            businessItemFlow.refresh()
            mySnackBar.showSuccessSnackbar(acceptedMessage, duration = StackedSnackbarDuration.Short)
        })
    }
}

/**
 * One result per business whose data archive was asked for; the repository has saved the file by
 * the time it succeeds.
 */
@Composable
private fun BusinessDataArchiveEffects(
    viewModel: BusinessViewModel,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
) {
    // Resolved during composition, because the success callback runs inside the effect.
    val savedMessage = stringResource(TextKey.file_saved)
    // The handling per entry matches the accept effects, but a success only shows the saved-file
    // message and does not refresh the list.
    viewModel.downloadBusinessDataArchiveData.values.forEach { state ->
        StateResultEffect(state, screenHelper, mainNavController, mySnackBar, onSuccess = {
            mySnackBar.showSuccessSnackbar(savedMessage, duration = StackedSnackbarDuration.Short)
        })
    }
}

/**
 * Asks before signing out; a finished sign-out clears the session and returns to the phone screen
 * through the screen helper.
 */
@Composable
private fun SignOutDialog(
    visible: MutableState<Boolean>,
    viewModel: BusinessViewModel,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
) {
    // The sign-out request's state drives both the loading button and the result effect.
    val signOutData by viewModel.signOutData
    // A success closes the dialog first, then hands the navigation controller to the screen
    // helper's sign-out.
    StateResultEffect(signOutData, screenHelper, mainNavController, mySnackBar, onSuccess = {
        visible.value = false
        screenHelper.signOut(mainNavController)
    })
    // The dialog is shown and hidden through the caller's own visible flag. Confirming starts the
    // sign-out, and the button shows loading until a result arrives.
    ConfirmDialog(
        visible = visible,
        title = stringResource(TextKey.sign_out),
        description = stringResource(TextKey.confirm_sign_out),
        confirmText = stringResource(TextKey.sign_out),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = signOutData is State.Loading,
        onConfirm = { viewModel.signOut() },
        onDismiss = { visible.value = false },
    )
}

/**
 * Asks for confirmation before leaving the business held in item. On success the holder is
 * cleared, the caller refreshes the list, and a success message appears.
 */
@Composable
private fun LeaveBusinessDialog(
    item: MutableState<BusinessItemResponse?>,
    viewModel: BusinessViewModel,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    onDone: () -> Unit,
) {
    // The leave request's state, which drives the loading button and the result effect below.
    val leaveBusinessData by viewModel.leaveBusinessData
    val leftMessage = stringResource(TextKey.business_exit_completed)
    // The effect is placed before the early return, so a result is still handled after the user
    // has closed the dialog while the request was running.
    StateResultEffect(leaveBusinessData, screenHelper, mainNavController, mySnackBar, onSuccess = {
        item.value = null
        onDone()
        mySnackBar.showSuccessSnackbar(leftMessage, duration = StackedSnackbarDuration.Short)
    })
    // With no business chosen, nothing more is drawn.
    val business = item.value ?: return
    // The visible flag is remembered for each business and starts as true, so each new choice
    // opens the dialog. Dismissing clears item rather than this flag.
    ConfirmDialog(
        visible = remember(business) { mutableStateOf(true) },
        title = stringResource(TextKey.leave_business),
        description = stringResource(TextKey.confirm_leave_business, business.name),
        confirmText = stringResource(TextKey.leave_business),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = leaveBusinessData is State.Loading,
        onConfirm = { viewModel.leaveBusiness(BusinessIdRequest(business.id)) },
        onDismiss = { item.value = null },
    )
}

/**
 * Asks for confirmation before rejecting the invitation held in item. It handles its result like
 * the leave dialog: clear the holder, refresh, and show a message.
 */
@Composable
private fun DenyInviteToBusinessDialog(
    item: MutableState<BusinessItemResponse?>,
    viewModel: BusinessViewModel,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    onDone: () -> Unit,
) {
    // The reject request's state, which drives the loading button and the result effect.
    val denyInviteData by viewModel.denyInviteData
    val rejectedMessage = stringResource(TextKey.request_rejected)
    // Handled before the early return, so a reject that finishes after the dialog was closed still
    // refreshes the list.
    StateResultEffect(denyInviteData, screenHelper, mainNavController, mySnackBar, onSuccess = {
        item.value = null
        onDone()
        mySnackBar.showSuccessSnackbar(rejectedMessage, duration = StackedSnackbarDuration.Short)
    })
    // With no invitation chosen, nothing more is drawn.
    val business = item.value ?: return
    ConfirmDialog(
        visible = remember(business) { mutableStateOf(true) },
        title = stringResource(TextKey.reject_business_join_request),
        description = stringResource(TextKey.reject_join_confirmation, business.name),
        confirmText = stringResource(TextKey.reject_request),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = denyInviteData is State.Loading,
        onConfirm = { viewModel.denyInviteBusiness(BusinessIdRequest(business.id)) },
        onDismiss = { item.value = null },
    )
}

/**
 * Deleting a business asks for the account password, which the request carries.
 */
@Composable
private fun DialogDeleteBusinessScreen(
    item: MutableState<BusinessItemResponse?>,
    viewModel: BusinessViewModel,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    onDone: () -> Unit,
) {
    // The delete request's state, which drives the loading button and the result effect.
    val deleteBusinessData by viewModel.deleteBusinessData
    val deletedMessage = stringResource(TextKey.business_deleted)
    // The password is remembered outside the dialog. It is reset on success and on dismissal, so a
    // dialog opened again starts empty.
    val password = remember { mutableStateOf(TextFieldValue()) }
    // A success closes the dialog, clears the typed password, refreshes the list and shows the
    // deleted message.
    StateResultEffect(deleteBusinessData, screenHelper, mainNavController, mySnackBar, onSuccess = {
        item.value = null
        password.value = TextFieldValue()
        onDone()
        mySnackBar.showSuccessSnackbar(deletedMessage, duration = StackedSnackbarDuration.Short)
    })
    // The success effect above runs even when no business is chosen.
    val business = item.value ?: return
    // One dismissal path, shared by a tap outside the dialog and by the cancel button.
    val dismiss = {
        password.value = TextFieldValue()
        item.value = null
    }
    // The delete button stays disabled while the field is empty. Because the check is isNotEmpty,
    // a single space already enables it. Each click sends the business id and the current text.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            MyButton(
                text = stringResource(TextKey.delete),
                isLoading = deleteBusinessData is State.Loading,
                isEnabled = password.value.text.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                textColor = MaterialTheme.colorScheme.onError,
                onClick = { viewModel.deleteBusiness(DeleteBusinessRequest(business.id, password.value.text)) },
            )
        },
        dismissButton = {
            TextButton(onClick = dismiss) {
                Text(
                    text = stringResource(TextKey.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.5.sp
                )
            }
        },
        title = { Text(text = stringResource(TextKey.delete_business), style = MaterialTheme.typography.titleLarge) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = stringResource(TextKey.delete_business_password, business.name),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    lineHeight = 26.sp
                )
                // Uses a password keyboard and a Done action. Each change replaces the remembered
                // value.
                CustomTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = stringResource(TextKey.password),
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}

/**
 * The actions of one business the user belongs to: its data archive, handing its subscription on,
 * and leaving it (a member) or deleting it (its owner).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BusinessOptionsSheet(
    item: BusinessItemResponse,
    onDismissed: () -> Unit,
    onDownloadArchiveClick: () -> Unit,
    onTransferSubscriptionClick: () -> Unit,
    onLeaveClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    // The sheet is always asked to be visible, because the caller composes it only while a
    // business is chosen. Its content receives a dismiss action.
    AinoModalBottomSheet(
        visible = true,
        onDismissed = onDismissed,
        containerColor = MaterialTheme.colorScheme.surface,
    ) { dismiss ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = item.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            // Each row runs its action first and then closes the sheet through the supplied
            // dismiss.
            BusinessOptionRow(PhosphorIcons.Duotone.CloudArrowDown, stringResource(TextKey.business_data_archive)) {
                onDownloadArchiveClick()
                dismiss()
            }
            // Handing the subscription on is offered only when the business allows it.
            if (item.canTransferSubscription) {
                BusinessOptionRow(PhosphorIcons.Duotone.ArrowsLeftRight, stringResource(TextKey.transfer_subscription)) {
                    onTransferSubscriptionClick()
                    dismiss()
                }
            }
            // An owner is offered deletion. Any other membership type is offered leaving instead.
            if (item.type == BusinessMembershipType.OWNER) {
                BusinessOptionRow(PhosphorIcons.Duotone.Trash, stringResource(TextKey.delete_business)) {
                    onDeleteClick()
                    dismiss()
                }
            } else {
                BusinessOptionRow(PhosphorIcons.Duotone.SignOut, stringResource(TextKey.leave_business)) {
                    onLeaveClick()
                    dismiss()
                }
            }
            // Closes the sheet without running any action.
            TextButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = { dismiss() }
            ) {
                Text(
                    text = stringResource(TextKey.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.5.sp
                )
            }
        }
    }
}

/**
 * A full-width clickable row. Its icon has no content description, so only the text identifies the
 * row.
 */
@Composable
private fun BusinessOptionRow(
    icon: ImageVector,
    text: String,
    onClick: () -> Unit,
) {
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                modifier = Modifier.size(22.dp),
                imageVector = icon,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(text = text, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
        }
    }
}

/**
 * The stateless list. Every parameter except the paged items has a default, so the preview can
 * build it from an empty flow.
 */
@Composable
fun BusinessContent(
    businessItemFlow: LazyPagingItems<BusinessItemResponse>,
    fullName: String = "",
    phone: String = "",
    isUserLoading: Boolean = false,
    acceptLoadingIds: Set<Long> = emptySet(),
    archiveLoadingIds: Set<Long> = emptySet(),
    isOptionalUpdateAvailable: Boolean = false,
    onOptionalUpdateClick: () -> Unit = {},
    onManageAccountClick: () -> Unit = {},
    onSignOutClick: () -> Unit = {},
    onAddBusinessClick: () -> Unit = {},
    onBusinessClick: (BusinessItemResponse) -> Unit = {},
    onAcceptInviteClick: (BusinessItemResponse) -> Unit = {},
    onDenyInviteClick: (BusinessItemResponse) -> Unit = {},
    onOptionsClick: (BusinessItemResponse) -> Unit = {},
) {
    // Shared by the list and the scrollbar drawn over it.
    val lazyListState = rememberLazyListState()
    // Only the refresh load state chooses the status row at the end. Append states are not
    // checked.
    val refreshState = businessItemFlow.loadState.refresh

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight(),
            topBar = {
                AppBar(
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                    title = stringResource(TextKey.manage_businesses),
                    showBackButton = false,
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.TopStart
            ) {
                // Rows appear in this order: the account card, the optional update notice, the
                // set-up button, the businesses, and at most one status row.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState,
                    contentPadding = PaddingValues(15.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp)
                ) {
                    item {
                        UserAccountItem(fullName, phone, isUserLoading, onManageAccountClick, onSignOutClick)
                    }
                    if (isOptionalUpdateAvailable) {
                        item {
                            MyBox(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 15.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        modifier = Modifier.weight(1f),
                                        text = stringResource(TextKey.a_new_update_is_available),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontSize = 14.sp
                                    )
                                    MyButton(
                                        text = stringResource(TextKey.new_update),
                                        height = 40.dp,
                                        onClick = onOptionalUpdateClick
                                    )
                                }
                            }
                        }
                    }
                    item {
                        MyButton(
                            modifier = Modifier.fillMaxWidth(),
                            text = stringResource(TextKey.set_up_new_business),
                            startIcon = PhosphorIcons.Duotone.Plus,
                            onClick = onAddBusinessClick
                        )
                    }
                    // Rows are keyed by business id, so a row keeps its state across refreshes.
                    // Two businesses with the same id would break the list, because lazy keys must
                    // be unique.
                    items(
                        count = businessItemFlow.itemCount,
                        key = businessItemFlow.itemKey { it.id },
                    ) { index ->
                        val item = businessItemFlow[index] ?: return@items
                        // Reached only for a loaded item. A null placeholder leaves its row empty.
                        BusinessItem(
                            item = item,
                            isAcceptLoading = item.id in acceptLoadingIds,
                            isArchiveLoading = item.id in archiveLoadingIds,
                            onClick = { onBusinessClick(item) },
                            onAcceptInviteClick = { onAcceptInviteClick(item) },
                            onDenyInviteClick = { onDenyInviteClick(item) },
                            onOptionsClick = { onOptionsClick(item) },
                        )
                    }
                    when {
                        // The first matching branch wins. A refresh that runs while three
                        // businesses are already shown adds no spinner; only an empty list shows
                        // one.
                        refreshState is LoadState.Loading && businessItemFlow.itemCount == 0 -> item {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(30.dp))
                            }
                        }

                        // A failed refresh shows its message and a retry button, whether or not
                        // rows are already loaded.
                        refreshState is LoadState.Error -> item {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Takes the failure out of the load state and turns its status
                                // into a message.
                                Text(
                                    text = errorMessage(refreshState.getError().status),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    textAlign = TextAlign.Center,
                                    fontSize = 14.sp
                                )
                                // Runs the failed load again.
                                TextButton(onClick = { businessItemFlow.retry() }) {
                                    Text(text = stringResource(TextKey.retry), fontSize = 13.5.sp)
                                }
                            }
                        }

                        // A finished refresh with no rows shows the empty-list explanation.
                        refreshState is LoadState.NotLoading && businessItemFlow.itemCount == 0 -> item {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    text = stringResource(TextKey.no_business_created),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 15.sp
                                )
                                Text(
                                    text = stringResource(TextKey.create_business_or_wait_for_invite),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
                // Placed in the same Box after the list, so it is drawn over the list and follows
                // the shared list state.
                MyLazyColumnScrollbar(lazyListState)
            }
        }
    }
}

@Composable
private fun UserAccountItem(
    fullName: String,
    phone: String,
    isLoading: Boolean,
    onManageAccountClick: () -> Unit,
    onSignOutClick: () -> Unit,
) {
    // The account card: the name and phone with a loading mark, then the manage-account and
    // sign-out buttons.
    MyBox(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(15.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    modifier = Modifier.size(40.dp),
                    imageVector = PhosphorIcons.Duotone.UserCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurface
                )
                Spacer(modifier = Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Long names stay on one line and end in an ellipsis.
                    Text(
                        text = fullName,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = phone,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
                // The small spinner appears only when no name is known yet. A reload on resume
                // with a name already shown does not show it.
                if (fullName.isBlank() && isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(15.dp), strokeWidth = 2.5.dp)
                }
            }
            Spacer(modifier = Modifier.padding(top = 10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The two buttons share the row width equally through their weights.
                Button(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest),
                    onClick = onManageAccountClick
                ) {
                    Text(
                        text = stringResource(TextKey.manage_account),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 13.5.sp
                    )
                }
                Button(
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    onClick = onSignOutClick
                ) {
                    Text(
                        text = stringResource(TextKey.sign_out),
                        color = MaterialTheme.colorScheme.onError,
                        fontSize = 13.5.sp
                    )
                }
            }
        }
    }
}

/**
 * One business: an invitation offers joining or rejecting it; a business the user belongs to opens
 * on a click, and its options hold the rest.
 */
@Composable
private fun BusinessItem(
    item: BusinessItemResponse,
    isAcceptLoading: Boolean,
    isArchiveLoading: Boolean,
    onClick: () -> Unit,
    onAcceptInviteClick: () -> Unit,
    onDenyInviteClick: () -> Unit,
    onOptionsClick: () -> Unit,
) {
    // Only a pending invitation counts as invited. Every other accept value is treated as a
    // membership.
    val isInvited = item.accept == BusinessInvite.INVITED
    // An invitation cannot be opened; its card turns clickable only once it is accepted and the
    // list has been refreshed.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        enabled = !isInvited,
        onClick = onClick,
    ) {
        Column(modifier = Modifier.padding(15.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        modifier = Modifier.size(22.dp),
                        imageVector = PhosphorIcons.Duotone.Briefcase,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSecondaryContainer
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.name,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The first matching case sets the status line: a pending invitation, then an
                    // expired subscription, then a trial with its days left, and otherwise the
                    // financial year title. An expired trial therefore shows as expired.
                    val status = when {
                        isInvited -> stringResource(TextKey.pending_invitation)
                        item.subscriptionExpired -> stringResource(TextKey.expired)
                        item.isTrial -> stringResource(TextKey.trial_subscription_days_remaining, item.trialDaysRemaining)
                        else -> item.financialYearTitle
                    }
                    // The status is red only for an expired business that is not an invitation.
                    Text(
                        text = status,
                        color = if (item.subscriptionExpired && !isInvited) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
                // Shown while this business's archive download is loading.
                if (isArchiveLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(15.dp), strokeWidth = 2.5.dp)
                }
                // The options button appears only on businesses the user belongs to.
                if (!isInvited) {
                    IconButton(onClick = onOptionsClick) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
            // Invitations get join and reject buttons instead of the options menu.
            if (isInvited) {
                Spacer(modifier = Modifier.padding(top = 10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // MyButton hands modifier to its inner button, so the row's weight goes on its body.
                    MyButton(
                        modifier = Modifier.fillMaxWidth(),
                        bodyModifier = Modifier.weight(1f),
                        text = stringResource(TextKey.join_business),
                        isLoading = isAcceptLoading,
                        onClick = onAcceptInviteClick
                    )
                    // Rejecting only opens the confirmation. The request is sent from the dialog.
                    Button(
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        onClick = onDenyInviteClick
                    ) {
                        Text(
                            text = stringResource(TextKey.reject_request),
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontSize = 13.5.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the list with no businesses and the default, empty account values.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        BusinessContent(
            businessItemFlow = flowOf(PagingData.empty<BusinessItemResponse>()).collectAsLazyPagingItems(),
        )
    }
}
