/*
 * Shows the signed-in user's active sessions as a paged, pull-to-refresh list, and lets the user
 * sign out another device after confirming. SessionScreen collects the view model's paged sessions
 * and current-session status, then passes plain values and callbacks to SessionContent, which
 * draws the list and the cooldown banner. Tapping a row's sign-out button stores that session's id
 * and opens SignOutOtherSessionDialog, which sits in the Scaffold's bottom bar. The dialog calls
 * the view model to sign out, watches the result state, and on success refreshes the list through
 * onDone. The status is loaded once on first composition and again, with the list, on every
 * resume.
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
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
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.ErrorConnectionView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.handleAppendState
import com.garvatia.aino.kmp.ui.component.handlePrependState
import com.garvatia.aino.kmp.ui.component.pagingItemKeys
import com.garvatia.aino.kmp.ui.component.pagingItems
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
import com.garvatia.aino.data.model.getError
import kotlinx.coroutines.flow.flowOf
import kotlinx.datetime.LocalDateTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Holds the navigation, snackbar and view-model wiring so that SessionContent can run from plain
 * values, as the preview does. The sign-out id and dialog flag live here because the list row
 * writes them and the bottom-bar dialog reads them.
 */
@Composable
fun SessionScreen(
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    viewModel: SessionViewModel = koinViewModel()
) {
    val sessionList = viewModel.sessionDataPaging.collectAsLazyPagingItems()
    // Read through a property delegate, so each new status from the view model recomposes this
    // screen.
    val currentSessionStatusData by viewModel.currentSessionStatusData

    sessionList.HandlePagingError()

    // The selected id starts as null, so the request built below carries a null id until a row's
    // sign-out button is pressed.
    val signOutId = rememberSaveable { mutableStateOf<Long?>(null) }
    val showSignOutDialog = remember { mutableStateOf(false) }

    // Keyed on Unit, so the status is requested once when the screen first enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadCurrentSessionStatus()
    }
    // On resume the list and the status are both reloaded, which picks up sessions signed out or
    // added elsewhere while the screen was hidden.
    OnResume {
        sessionList.refresh()
        viewModel.loadCurrentSessionStatus()
    }

    // Only a State.Success status is forwarded; loading, error and empty states arrive as null,
    // which hides the banner and, through canManageOtherSessions falling back to false, disables
    // every sign-out button.
    SessionContent(
        sessionList = sessionList,
        currentSessionStatus = (currentSessionStatusData as? State.Success)?.data,
        onBackClick = {
            mainNavController.navigateUp()
        },
        onLoadData = {
            sessionList.refresh()
        },
        onSignOutOtherSession = {
            showSignOutDialog.value = true
            signOutId.value = it
        },
        bottomSheetContent = {
            SignOutOtherSessionDialog(
                showDialog = showSignOutDialog,
                onDone = {
                    sessionList.refresh()
                },
                sessionIdRequest = SessionIdRequest(
                    id = signOutId.value
                )
            )
        }
    )
}

/**
 * Draws, in this order, the optional cooldown banner, a loading or error view for a first load
 * with no items, and the pull-to-refresh list or empty view. Every default callback does nothing,
 * so the preview can call it with only a paging list.
 */
@Composable
fun SessionContent(
    sessionList: LazyPagingItems<SessionItemResponse>,
    currentSessionStatus: CurrentSessionStatusResponse? = null,
    onBackClick: () -> Unit = {},
    onLoadData: () -> Unit = {},
    onSignOutOtherSession: (Long) -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
) {
    // The snapshot is the list of items already loaded, used here in place of sessionList for
    // emptiness checks and key building.
    val snapshotItems = sessionList.itemSnapshotList
    val listState = rememberLazyListState()
    // Keys are rebuilt from item ids only when the snapshot changes, and the same keys go to both
    // PreservePagingListPosition and pagingItems so both see the same identities.
    val currentListItemKeys = remember(snapshotItems) { pagingItemKeys(snapshotItems) { it.id } }

    PreservePagingListPosition(
        sessionList,
        items = snapshotItems,
        itemKeys = currentListItemKeys,
        listState = listState
    )

    // Set true only by a user pull and cleared by the effect below; it keeps the full-screen
    // LoadingView from showing during a pull refresh.
    val isRefreshing = rememberSaveable { mutableStateOf(false) }
    val retryString = stringResource(TextKey.Retry)
    val protectionTitle = stringResource(TextKey.Old_session_protection)
    // When the server gives a time at which other sessions can be managed again, the message
    // includes that time in day-month-year hour-minute form; without it a generic cooldown message
    // is used.
    val availableAt = currentSessionStatus?.manageOtherSessionsAvailableAt
    val protectionMessage = availableAt?.let {
        stringResource(
            TextKey.Other_devices_sign_out_cooldown_with_time,
            it.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY_HH_MM)
        )
    } ?: stringResource(TextKey.Other_devices_sign_out_cooldown)
    val canManageOtherSessions = currentSessionStatus?.canManageOtherSessions ?: false
    // The banner needs a loaded status that forbids managing other sessions; an unloaded status
    // (null) shows no banner even though buttons are disabled. For example, canManageOtherSessions
    // = false with a loaded status shows it, while null shows nothing.
    val showProtectionMessage =
        currentSessionStatus != null && !canManageOtherSessions

    // Hide the pull-to-refresh indicator once the refresh is no longer loading.
    LaunchedEffect(sessionList.loadState.refresh) {
        // Any refresh state other than Loading, whether NotLoading or Error, ends the pull
        // indicator, so a failed pull refresh does not leave the spinner running.
        when (sessionList.loadState.refresh) {
            is LoadState.Loading -> {}
            else -> {
                isRefreshing.value = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface)
            .paddingTop()
            .paddingBottom(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The Scaffold is limited to screenContentMaxWidth and centred by the outer Column's
        // horizontal alignment.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                AppBar(
                    modifier = Modifier.background(color = MaterialTheme.colorScheme.surface),
                    title = stringResource(TextKey.Active_sessions),
                    onClickBack = {
                        onBackClick()
                    },
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The banner is drawn above the pull-to-refresh box, so it stays fixed while the
                // list scrolls beneath it.
                if (showProtectionMessage) {
                    MyBox(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 15.dp, vertical = 15.dp),
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(15.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The shield icon sits in a 42 dp amber circle with 9 dp padding,
                            // leaving a 24 dp drawing area.
                            Icon(
                                imageVector = PhosphorIcons.Duotone.ShieldWarning,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(42.dp)
                                    .background(
                                        LocalColorScheme.current.amberContainer,
                                        CircleShape,
                                    )
                                    .padding(9.dp),
                                tint = LocalColorScheme.current.amber,
                            )
                            Spacer(Modifier.width(12.dp))
                            // Weight 1f lets the text take the row width left after the icon and
                            // spacer and wrap within it.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(
                                    text = protectionTitle,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleSmall
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = protectionMessage,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                    }
                }
                // The full-screen loader appears only for a first load: refresh loading, no items
                // yet, and no user pull in progress. With items already shown, a refresh keeps
                // them on screen instead.
                if (sessionList.loadState.refresh is LoadState.Loading &&
                    snapshotItems.isEmpty() && !isRefreshing.value
                ) {
                    LoadingView()
                }
                // The connection error view replaces the list only when a refresh fails with
                // nothing loaded; a failure with items already loaded leaves the old items
                // visible.
                if (sessionList.loadState.refresh is LoadState.Error && snapshotItems.isEmpty()) {
                    // Retry asks the paging items to repeat the failed load rather than starting a
                    // fresh refresh.
                    val errorResponse = getError(sessionList.loadState.refresh).status
                    ErrorConnectionView(
                        errorResponse = errorResponse,
                        onRetry = {
                            sessionList.retry()
                        },
                    )
                }
                // A pull sets isRefreshing before calling onLoadData, so the indicator is already
                // on when the refresh state turns to Loading.
                PlatformPullToRefreshBox(
                    modifier = Modifier.fillMaxSize(),
                    isRefreshing = isRefreshing.value,
                    onRefresh = {
                        isRefreshing.value = true
                        onLoadData()
                    }) {

                    // The list and its scrollbar are composed only when items exist, and both
                    // share listState so the scrollbar tracks the list.
                    if (snapshotItems.isNotEmpty()) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(15.dp),
                            verticalArrangement = Arrangement.spacedBy(15.dp)
                        ) {
                            // Adds the rows for the prepend load state, with retry going to the
                            // same paging items.
                            handlePrependState(
                                staggeredLoadItem = sessionList,
                                retryString = retryString,
                                onClickRetry = sessionList::retry,
                            )
                            // Each row gets the screen-wide canManageOtherSessions flag, so every
                            // row's sign-out button is enabled or disabled together.
                            pagingItems(
                                lazyPagingItems = sessionList,
                                items = snapshotItems,
                                itemKeys = currentListItemKeys,
                                content = { item ->
                                    SessionItem(
                                        item = item,
                                        canManageOtherSessions = canManageOtherSessions,
                                        onSignOutOtherSession = onSignOutOtherSession,
                                    )
                                }
                            )
                            // Adds the rows for the append load state, so a failed next page can
                            // be retried from the bottom of the list.
                            handleAppendState(
                                staggeredLoadItem = sessionList,
                                retryString = retryString,
                                onClickRetry = {
                                    sessionList.retry()
                                }
                            )
                        }
                        MyLazyColumnScrollbar(listState)
                    }
                    // EmptyView is drawn only for an empty list whose refresh is neither loading
                    // nor failed, so it never appears beside LoadingView or ErrorConnectionView.
                    if (snapshotItems.isEmpty() && sessionList.loadState.refresh is LoadState.NotLoading) {
                        EmptyView(message = stringResource(TextKey.No_active_session_found))
                    }
                }
            }
        }
    }
}

/**
 * Draws one session card with a platform icon, device name, last-active time and a sign-out button
 * that reports the item's id.
 */
@Composable
private fun SessionItem(
    item: SessionItemResponse,
    canManageOtherSessions: Boolean = true,
    onSignOutOtherSession: (Long) -> Unit = {},
) {
    // The when is used as an expression, so it must cover every Platform value; adding a value to
    // Platform needs a branch here. Desktop systems share the laptop icon and navy colours.
    val (icon, background, color) = when (item.platform) {
        Platform.ANDROID -> {
            Triple(
                PhosphorIcons.Duotone.AndroidLogo,
                LocalColorScheme.current.oliveGreenContainer,
                LocalColorScheme.current.onOliveGreenContainer
            )
        }

        Platform.IOS -> {
            Triple(
                PhosphorIcons.Duotone.AppleLogo,
                LocalColorScheme.current.rosewoodContainer,
                LocalColorScheme.current.onRosewoodContainer
            )
        }

        Platform.WIN, Platform.MAC, Platform.LINUX -> {
            Triple(
                PhosphorIcons.Duotone.Laptop,
                LocalColorScheme.current.navyBlueContainer,
                LocalColorScheme.current.onNavyBlueContainer
            )
        }

        Platform.WEB -> {
            Triple(
                PhosphorIcons.Duotone.Globe,
                LocalColorScheme.current.amberContainer,
                LocalColorScheme.current.onAmberContainer
            )
        }

        // Sessions whose platform the server could not name get a generic devices icon in golden
        // brown.
        Platform.UNKNOW -> {
            Triple(
                PhosphorIcons.Duotone.Devices,
                LocalColorScheme.current.goldenBrownContainer,
                LocalColorScheme.current.onGoldenBrownContainer
            )
        }
    }
    MyBox(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon sits in a 50 dp circle with 10 dp padding, leaving a 30 dp drawing area
            // tinted with the platform's colour.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .size(50.dp)
                    .background(background, CircleShape)
                    .padding(10.dp),
                tint = color
            )
            Spacer(Modifier.width(10.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.deviceName,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(5.dp))

                // The last-active time uses the same day-month-year hour-minute format as the
                // cooldown message.
                Text(
                    text = item.lastActiveDate.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY_HH_MM),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            // The button's enabled flag follows only canManageOtherSessions; the callback passes
            // item.id up to SessionContent's onSignOutOtherSession.
            SquareIconButton(
                imageVector = PhosphorIcons.Duotone.SignOut,
                iconSize = 25.dp,
                tint = MaterialTheme.colorScheme.onSurface,
                enabled = canManageOtherSessions,
                onClick = { onSignOutOtherSession(item.id) }
            )
        }
    }
}

/**
 * The view model is not passed by SessionScreen, so it is resolved through koinViewModel here.
 * showDialog is the caller's state, which lets both this dialog and the list rows open or close
 * it.
 */
@Composable
private fun SignOutOtherSessionDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    viewModel: SessionViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    sessionIdRequest: SessionIdRequest,
    onDone: () -> Unit = {},
) {
    val signOutOtherSessionData by viewModel.signOutSessionData
    val isSignOutButtonLoading = rememberSaveable { mutableStateOf(false) }
    val signOutSuccessMessage = stringResource(TextKey.Session_deleted)

    // Narrows the sign-out result to an error status; any result other than an ErrorThrowable
    // error, including success, falls back to StatusResponse.UnKnown.
    val signOutErrorResponse =
        ((signOutOtherSessionData as? State.Error)?.error as? ErrorThrowable)?.errorResponse?.status
            ?: StatusResponse.UnKnown
    val signOutErrorMessage = errorMessage(signOutErrorResponse)

    val resultState = signOutOtherSessionData
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController: NavHostController = LocalRootNavController.current
    val resultSnackBar = LocalSnackBarHostState.current
    // Builds a full ErrorResponse for handleErrorResponse; it is null unless the result is an
    // error, and a non-ErrorThrowable error becomes an UnKnown response.
    val resultError = if (resultState is State.Error) {
        (resultState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // An empty message stands in when there is no error, so the effect key below is never null.
    val resultErrorMessage = resultError?.let { errorMessage(it) } ?: ""

    // Maps a result to UI changes: Loading turns on the confirm button's spinner, Success closes
    // the dialog, refreshes the list through onDone and shows a short success snackbar, and Error
    // stops the spinner and shows a long error snackbar while keeping the dialog open.
    fun applyState(state: State<String>) {
        when (state) {
            is State.Empty -> {}
            is State.Loading -> {
                isSignOutButtonLoading.value = true
            }

            is State.Success -> {
                isSignOutButtonLoading.value = false
                showDialog.value = false
                onDone()
                mySnackBar.showSuccessSnackbar(
                    message = signOutSuccessMessage,
                    duration = StackedSnackbarDuration.Short
                )
            }

            is State.Error -> {
                isSignOutButtonLoading.value = false
                mySnackBar.showErrorSnackbar(
                    message = signOutErrorMessage,
                    duration = StackedSnackbarDuration.Long
                )
            }
        }
    }

    // Success and error results are handled only once and then marked as done.
    DisposableEffect(resultState, resultErrorMessage) {
        // The effect re-runs when the result object or its error message changes. Empty and
        // Loading are applied every time, while Success and Error are guarded by the state's done
        // flag, so recomposition or a fresh composition of this dialog does not repeat onDone or
        // the snackbars for a result already handled.
        when (val state = resultState) {
            is State.Empty -> applyState(state)
            is State.Loading -> applyState(state)
            is State.Success -> {
                if (!state.done) {
                    applyState(state)
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // The error goes to handleErrorResponse with navigation, snackbar and
                    // screen-helper access before the dialog's own error snackbar is shown.
                    resultError?.handleErrorResponse(
                        screenHelper = screenHelper,
                        mainNavController = mainNavController,
                        resultSnackBar = resultSnackBar,
                        errorMessage = resultErrorMessage
                    )
                    applyState(state)
                    // done is set on the state object itself, so the flag is seen by every reader
                    // of that same result, not just this composition.
                    state.done = true
                }
            }
        }
        // There is nothing to release; DisposableEffect is used only for its keyed re-run.
        onDispose { }
    }
    // Confirm sends the SessionIdRequest built on the latest composition, and the dialog stays
    // open until the result arrives; dismiss only hides it and leaves any request already sent
    // running.
    ConfirmDialog(
        showDialog = showDialog,
        title = stringResource(TextKey.Sign_out_device),
        message = stringResource(TextKey.Sign_out_device_confirmation),
        confirmText = stringResource(TextKey.Sign_out_device),
        dismissText = stringResource(TextKey.Cancel),
        type = DialogType.RED,
        isLoading = isSignOutButtonLoading.value,
        onConfirm = {
            viewModel.signOutSession(sessionIdRequest)
        },
        onDismiss = {
            showDialog.value = false
        }
    )
}

/**
 * Renders SessionContent with three fixed sessions and no status, so the banner is hidden and
 * every sign-out button is disabled.
 */
@Preview
@Composable
private fun Preview() {
    // One fixed timestamp is shared by every preview item, so each row shows the same last-active
    // text.
    val previewDate = LocalDateTime(2024, 1, 1, 12, 0)
    AinoTheme {
        // PagingData.from gives data that is already loaded, so the preview draws the list
        // directly, without the loading or empty views.
        SessionContent(
            sessionList = flowOf(
                value = PagingData.from(
                    data = listOf(
                        SessionItemResponse(
                            id = 1,
                            platform = Platform.WEB,
                            deviceName = "PC",
                            browser = "Chrome",
                            lastActiveDate = previewDate,
                            lastActiveIp = "127.0.0.1",
                            isCurrentSession = true
                        ),
                        SessionItemResponse(
                            id = 2,
                            platform = Platform.IOS,
                            deviceName = "Iphone",
                            browser = "Safari",
                            lastActiveDate = previewDate,
                            lastActiveIp = "127.0.0.1",
                            isCurrentSession = false
                        ),
                        SessionItemResponse(
                            id = 3,
                            platform = Platform.ANDROID,
                            deviceName = "Android",
                            browser = "Chrome",
                            lastActiveDate = previewDate,
                            lastActiveIp = "127.0.0.1",
                            isCurrentSession = false
                        ),
                    )
                )
            ).collectAsLazyPagingItems()
        )
    }
}
