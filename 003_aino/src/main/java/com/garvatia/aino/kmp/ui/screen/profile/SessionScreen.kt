/*
 * Shows the account's active sign-in sessions as a paged list and lets the user sign out another
 * device after confirming. SessionScreen collects the paged sessions and the current-session
 * status from the view model, reloads both on resume, and passes state and callbacks into
 * SessionContent. SessionContent draws the cooldown notice, the loading, error and empty states,
 * and the list. The sign-out button on each row stores the chosen id and opens
 * SignOutOtherSessionDialog, which is hosted in the scaffold's bottom bar. The dialog reacts once
 * to each sign-out result and refreshes the list on success.
 */
package com.garvatia.aino.kmp.ui.screen.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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
import com.adamglin.phosphoricons.duotone.AndroidLogo
import com.adamglin.phosphoricons.duotone.AppleLogo
import com.adamglin.phosphoricons.duotone.Devices
import com.adamglin.phosphoricons.duotone.Globe
import com.adamglin.phosphoricons.duotone.Laptop
import com.adamglin.phosphoricons.duotone.ShieldWarning
import com.adamglin.phosphoricons.duotone.SignOut
import com.garvatia.aino.data.model.CurrentSessionStatusResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.error
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.ErrorConnectionView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.pagingItemKeys
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.handleAppendState
import com.garvatia.aino.kmp.ui.component.handlePrependState
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SessionViewModel
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.utils.DateTimeFormat
import kotlinx.coroutines.flow.flowOf
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Every parameter has a default from a composition local or Koin, so navigation can call this with
 * no arguments while tests or previews can inject their own.
 */
@Composable
fun SessionScreen(
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    viewModel: SessionViewModel = koinViewModel<SessionViewModel>()
) {
    // Paging items stay tied to this composition, so calling refresh or retry on them restarts
    // loading through the view model's pager.
    val sessionList = viewModel.sessionDataPaging.collectAsLazyPagingItems()
    // Delegated read of a Compose state, so a change in the status load recomposes the screen.
    val currentSessionStatus by viewModel.currentSessionStatusData
    sessionList.HandlePagingError()
    // Saved across configuration changes. It stays null until a row's sign-out button is pressed,
    // so any SessionIdRequest built before that carries a null sessionId.
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Uses plain remember, not rememberSaveable. The dialog is therefore closed after a
    // configuration change, while selectedId keeps its value.
    val showSingOutDialog = remember { mutableStateOf(false) }

    // Keyed on Unit, so the status is requested once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCurrentSessionStatus()
    }

    // Both the list and the status are reloaded on resume. Returning from another screen then
    // shows fresh sessions and an up-to-date cooldown.
    OnResume {
        sessionList.refresh()
        viewModel.loadCurrentSessionStatus()
    }

    // Any status state other than Success becomes null here. Null hides the cooldown notice and
    // turns every row's sign-out button off.
    SessionContent(
        sessionList = sessionList,
        currentSessionStatus = (currentSessionStatus as? State.Success)?.data,
        onBackClick = {
            mainNavController.navigateUp()
        }, onLoadData = {
            sessionList.refresh()
        }, onSignOutOtherSession = { id ->
            showSingOutDialog.value = true
            selectedId.value = id
        }, bottomSheetContent = {
            SignOutOtherSessionDialog(
                showDialog = showSingOutDialog,
                sessionIdRequest = SessionIdRequest(sessionId = selectedId.value)
            ) {
                // Runs only after a successful sign-out, so the removed session drops out of the
                // list.
                sessionList.refresh()
            }
        })
}

@Composable
fun SessionContent(
    sessionList: LazyPagingItems<SessionItemResponse>,
    currentSessionStatus: CurrentSessionStatusResponse? = null,
    onBackClick: () -> Unit = {},
    onLoadData: () -> Unit = {},
    onSignOutOtherSession: (Long) -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
) {
    // One list state is shared by the position keeper, the LazyColumn and the scrollbar, so all
    // three track the same scroll offset.
    val lazyListState = rememberLazyListState()
    // The keys come from the item id, the same key the LazyColumn items use. This lets the
    // position be restored to the same session after a refresh changes the pages.
    PreservePagingListPosition(
        list = sessionList,
        snapshot = sessionList.itemSnapshotList,
        keys = sessionList.itemSnapshotList.pagingItemKeys { it.id },
        state = lazyListState
    )
    // True only while a user-started pull is in progress. It lets the full-screen loader step
    // aside so the pull indicator alone shows the refresh.
    val isPullRefreshing = rememberSaveable { mutableStateOf(false) }
    val retryString = stringResource(TextKey.retry)
    val cooldownTitle = stringResource(TextKey.old_session_protection)
    // If the status carries manageOtherSessionsAvailableAt, the message includes that date and
    // time formatted as DD_MN_YYYY_HH_MM. Otherwise, including when the status is null, the
    // generic cooldown text is used.
    val cooldownMessage = currentSessionStatus?.manageOtherSessionsAvailableAt?.let { availableDate ->
        stringResource(
            TextKey.other_devices_sign_out_cooldown_with_time,
            availableDate.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY_HH_MM)
        )
    } ?: stringResource(TextKey.other_devices_sign_out_cooldown)
    // A missing status counts as not allowed, so the buttons stay off until a Success status says
    // otherwise.
    val canManageOtherSessions = currentSessionStatus?.canManageOtherSessions ?: false
    // The notice needs a loaded status that denies management. A null status disables the buttons
    // but shows no notice; canManageOtherSessions = false shows both effects.
    val showCooldownNotice = currentSessionStatus != null && !canManageOtherSessions
    // Keyed on the refresh load state. Once it leaves Loading, whether it ends in NotLoading or
    // Error, the pull indicator stops.
    LaunchedEffect(sessionList.loadState.refresh) {
        if (sessionList.loadState.refresh !is LoadState.Loading) isPullRefreshing.value = false
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingTop()
            .paddingBottom(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The scaffold is capped at the screen content width and centred by the outer column. Its
        // bottom bar hosts the sign-out dialog composable passed in by the caller.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                AppBar(
                    modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                    title = stringResource(TextKey.active_sessions),
                    onBackClick = onBackClick
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValue ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValue),
                horizontalAlignment = Alignment.Start
            ) {
                // Amber cooldown card, shown above the list while other sessions cannot be
                // managed.
                if (showCooldownNotice) {
                    MyBox(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 15.dp, vertical = 15.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(15.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = PhosphorIcons.Duotone.ShieldWarning,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(42.dp)
                                    .background(LocalColorScheme.current.amberContainer, CircleShape)
                                    .padding(9.dp),
                                tint = LocalColorScheme.current.amber
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Column(
                                modifier = Modifier.weight(1f),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = cooldownTitle,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleSmall
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = cooldownMessage,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                }

                // The full-screen loader appears only for a first or empty load that the user did
                // not start by pulling. If items are already shown, the list stays visible during
                // the refresh.
                if (sessionList.loadState.refresh is LoadState.Loading && sessionList.itemCount == 0 && !isPullRefreshing.value) {
                    LoadingView()
                }

                // The error view replaces content only when nothing is loaded. A refresh error
                // with items present leaves the old items on screen, and retry re-runs the failed
                // load.
                if (sessionList.loadState.refresh is LoadState.Error && sessionList.itemCount == 0) {
                    ErrorConnectionView(
                        sessionList.loadState.refresh.error.status,
                        onRefresh = {
                            sessionList.retry()
                        })
                }

                // The pull-to-refresh box wraps both the list and the empty view, so an empty
                // screen can also be pulled to reload. The flag is set before onLoadData so the
                // indicator shows at once.
                PlatformPullToRefreshBox(
                    modifier = Modifier.fillMaxSize(),
                    isRefreshing = isPullRefreshing.value,
                    onRefresh = {
                        isPullRefreshing.value = true
                        onLoadData()
                    }
                ) {
                    // The list and its scrollbar are composed only when at least one item is
                    // loaded.
                    if (sessionList.itemCount > 0) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = lazyListState,
                            contentPadding = PaddingValues(15.dp),
                            verticalArrangement = Arrangement.spacedBy(15.dp)
                        ) {
                            // Adds loading or retry rows above and below the sessions, driven by
                            // the prepend and append load states.
                            handlePrependState(sessionList, retryString = retryString, onRetry = sessionList::retry)
                            // Keys must be unique in a LazyColumn, so session ids must not repeat
                            // across loaded pages.
                            items(sessionList.itemCount, key = sessionList.itemKey { it.id }) { index ->

                                val item = sessionList[index] ?: return@items
                                // Indexed access can return null for a placeholder, and such a row
                                // draws nothing. The access also lets Paging fetch the next page
                                // as the user nears the end.
                                SessionItem(item, canManageOtherSessions, onSignOutOtherSession)
                            }
                            handleAppendState(sessionList, retryString = retryString, onRetry = {
                                sessionList.retry()
                            })
                        }
                        MyLazyColumnScrollbar(lazyListState)
                    }
                    // Shown whenever no items are loaded, inside the refresh box so a pull still
                    // works from here.
                    if (sessionList.itemCount == 0) {
                        EmptyView(title = stringResource(TextKey.no_active_session_found))
                    }
                }
            }
        }
    }
}

/**
 * A single session card. The platform picks the icon and colours, and the sign-out button reports
 * the session id.
 */
@Composable
private fun SessionItem(
    item: SessionItemResponse,
    canManageOtherSessions: Boolean = true,
    onSignOutOtherSession: (Long) -> Unit = {}
) {
    // Declared without values and assigned in every branch of the when. Adding a Platform value
    // without a branch will not compile.
    val icon: ImageVector
    val containerColor: Color
    val contentColor: Color
    when (item.platform) {
        Platform.ANDROID -> {
            icon = PhosphorIcons.Duotone.AndroidLogo
            containerColor = LocalColorScheme.current.oliveGreenContainer
            contentColor = LocalColorScheme.current.onOliveGreenContainer
        }

        Platform.IOS -> {
            icon = PhosphorIcons.Duotone.AppleLogo
            containerColor = LocalColorScheme.current.rosewoodContainer
            contentColor = LocalColorScheme.current.onRosewoodContainer
        }

        // All three desktop systems share one laptop icon and the navy colour pair.
        Platform.WIN, Platform.MAC, Platform.LINUX -> {
            icon = PhosphorIcons.Duotone.Laptop
            containerColor = LocalColorScheme.current.navyBlueContainer
            contentColor = LocalColorScheme.current.onNavyBlueContainer
        }

        Platform.WEB -> {
            icon = PhosphorIcons.Duotone.Globe
            containerColor = LocalColorScheme.current.amberContainer
            contentColor = LocalColorScheme.current.onAmberContainer
        }

        // Fallback for a platform the app does not recognise: generic devices icon and
        // golden-brown colours.
        Platform.UNKNOW -> {
            icon = PhosphorIcons.Duotone.Devices
            containerColor = LocalColorScheme.current.goldenBrownContainer
            contentColor = LocalColorScheme.current.onGoldenBrownContainer
        }
    }
    MyBox(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .size(50.dp)
                    .background(containerColor, CircleShape)
                    .padding(10.dp),
                tint = contentColor
            )
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.deviceName,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(5.dp))
                // Last activity uses the same date-time format as the cooldown message.
                Text(
                    text = item.lastActiveDate.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY_HH_MM),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            }
            // Turned off while management is not allowed, which includes while the status is not
            // yet loaded. Pressing it only reports the id; the confirmation dialog does the
            // sign-out.
            SquareIconButton(
                icon = PhosphorIcons.Duotone.SignOut,
                iconSize = 25.dp,
                tint = MaterialTheme.colorScheme.onSurface,
                enabled = canManageOtherSessions
            ) {
                onSignOutOtherSession(item.id)
            }
        }
    }
}

/**
 * Always composed as the bottom bar, and visible only while showDialog is true. It sends the
 * sign-out request on confirm and turns each result of that request into UI feedback.
 */
@Composable
private fun SignOutOtherSessionDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    viewModel: SessionViewModel = koinViewModel<SessionViewModel>(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    sessionIdRequest: SessionIdRequest,
    onDone: () -> Unit = {}
) {
    // Reading value during composition subscribes to the sign-out state, so each new state
    // recomposes this dialog and re-keys the effect below.
    val signOutData = viewModel.signOutSessionData.value
    val isSignOutButtonLoading = rememberSaveable { mutableStateOf(false) }
    val sessionRemovedSuccessString = stringResource(TextKey.session_deleted)
    // The status is taken only from an Error whose throwable is an ErrorThrowable. Success,
    // Loading, Empty or a foreign throwable all give StatusResponse.UnKnown, and the derived
    // message is used only in the Error branch.
    val signOutErrorStatus = ((signOutData as? State.Error)?.error as? ErrorThrowable)?.errorResponse?.status
        ?: StatusResponse.UnKnown
    val signOutErrorMessage = errorMessage(signOutErrorStatus)
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current
    // Null unless the state is Error. An Error with any other throwable is wrapped as an UnKnown
    // ErrorResponse, so the shared handler always receives a response.
    val errorResponse = (signOutData as? State.Error)?.error?.let { throwable ->
        (throwable as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    // An empty string means no error, and is passed unchanged to the handler only when
    // errorResponse is non-null.
    val resultErrorMessage = errorResponse?.let { it.errorMessage() } ?: ""
    // Runs after composition whenever the state object or its message changes. onDispose is empty
    // because nothing is held open; the effect only reacts to key changes.
    DisposableEffect(signOutData, resultErrorMessage) {
        // Shared by both result branches. It resets the button spinner and shows a short success
        // or a long error snackbar.
        fun handleState(state: State<String>) {
            when (state) {
                is State.Empty -> {}
                is State.Loading -> {
                    // Loading keeps the dialog open and shows a spinner on the confirm button.
                    isSignOutButtonLoading.value = true
                }

                is State.Success -> {
                    isSignOutButtonLoading.value = false
                    // The dialog closes before onDone, so the list refresh it triggers runs with
                    // the dialog already hidden.
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(
                        sessionRemovedSuccessString, duration = StackedSnackbarDuration.Short
                    )
                }

                is State.Error -> {
                    // On failure the dialog stays open, so the user can confirm again or cancel.
                    isSignOutButtonLoading.value = false
                    mySnackBar.showErrorSnackbar(
                        signOutErrorMessage, duration = StackedSnackbarDuration.Long
                    )
                }
            }
        }

        // Success and error results are handled only once
        when (signOutData) {
            is State.Empty -> {}
            is State.Loading -> {
                handleState(signOutData)
            }

            is State.Success -> {
                // done is written onto the state object itself. A later run of this effect, or a
                // recomposition that sees the same Success, therefore skips the snackbar and
                // callback. Loading carries no such guard, and setting the spinner again has no
                // further effect.
                if (!signOutData.done) {
                    handleState(signOutData)
                    signOutData.done = true
                }
            }

            is State.Error -> {
                if (!signOutData.done) {
                    // The shared handler receives the screen helper, root navigation and snackbar
                    // host first. This screen's own error handling then runs, and the result is
                    // marked done.
                    errorResponse?.let {
                        errorResponse.handleErrorResponse(
                            screenHelper,
                            rootNavController,
                            localSnackBar,
                            resultErrorMessage
                        )
                    }
                    handleState(signOutData)
                    signOutData.done = true
                }
            }
        }
        onDispose { }
    }
    // Red confirmation dialog. Confirm sends the request built by the caller from selectedId, and
    // dismiss only hides it, leaving the last sign-out state as it is.
    ConfirmDialog(
        visible = showDialog,
        title = stringResource(TextKey.sign_out_device),
        description = stringResource(TextKey.sign_out_device_confirmation),
        confirmText = stringResource(TextKey.sign_out_device),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isSignOutButtonLoading.value,
        onConfirm = {
            viewModel.signOutSession(sessionIdRequest)
        },
        onDismiss = {
            showDialog.value = false
        },
    )
}

/**
 * Empty paging data has NotLoading states and zero items, and the status defaults to null. The
 * preview therefore shows the app bar and the empty view with no cooldown notice.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        SessionContent(
            sessionList = flowOf(PagingData.empty<SessionItemResponse>()).collectAsLazyPagingItems()
        )
    }
}
