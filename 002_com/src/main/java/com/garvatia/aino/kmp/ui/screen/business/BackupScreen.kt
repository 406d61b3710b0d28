/*
 * Builds the backup screen of one business: three paged lists of backups (user, daily, and the
 * financial list shown under the close-fiscal-year tab) in a horizontal pager under an app bar
 * with tabs, plus a delete dialog and a password-protected restore sheet. BackupScreen collects
 * the three paging flows from BackupViewModel, owns the selection and dialog flags, and passes
 * callbacks down to the stateless BackupContent, which lays out the pager and the per-tab lists.
 * Create, delete and restore results arrive as State values from the view model. Each part that
 * watches one of them does so in a DisposableEffect and handles a Success or Error only once, by
 * setting that state's done flag. Page indices 0, 1 and 2 map to the user, daily and financial
 * lists in every place that switches on them.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.Regular
import androidx.compose.runtime.DisposableEffectResult
import com.garvatia.aino.data.model.DateTextProvider
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getDateFormat
import kotlinx.coroutines.launch
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.rememberDateTextProvider
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import com.garvatia.aino.data.model.CalendarType
import androidx.navigation.NavHostController
import kotlinx.datetime.LocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import com.garvatia.aino.kmp.navigation.ScreenHelper
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingTop
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.char
import kotlinx.datetime.toLocalDateTime
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.paging.LoadState
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.pagingItemKeys
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.FloppyDisk
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.handleAppendState
import com.garvatia.aino.kmp.ui.component.handlePrependState
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.pagingItems
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import androidx.paging.ItemSnapshotList
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.kmp.ui.component.ErrorConnectionView
import com.garvatia.aino.kmp.ui.component.LoadingView
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ClockClockwise
import com.adamglin.phosphoricons.duotone.Trash
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Button
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.TabItem
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.duotone.Lock
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.validatePassword

/**
 * Stateful entry of the screen: wires BackupViewModel's three paging lists and its create-backup
 * state into BackupContent, and hosts the restore sheet and delete dialog in the content's bottom
 * slot. The selected id and name use rememberSaveable, so they survive recreation, while the two
 * visibility flags use plain remember.
 */
@Composable
fun BackupScreen(
    businessId: Long,
    viewModel: BackupViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    calendarType: CalendarType? = LocalCalendar.current
) {
    // Written on every composition, before the paging flows are collected, so the view model holds
    // the business this screen was opened with.
    viewModel.businessId.value = businessId

    // One LazyPagingItems per tab. All three are collected here whatever page is shown, so the
    // pager, the refresh helpers and the delete callback all share the same instances.
    val userBackups = viewModel.userBackupDataPaging.collectAsLazyPagingItems()
    val dailyBackups = viewModel.dailyBackupDataPaging.collectAsLazyPagingItems()
    val financialBackups = viewModel.financialBackupDataPaging.collectAsLazyPagingItems()

    // Called for all three lists on every composition, not only for the list of the page in view.
    userBackups.HandlePagingError()
    dailyBackups.HandlePagingError()
    financialBackups.HandlePagingError()

    // Id and display name of the backup whose row action was used last; the restore sheet and the
    // delete request read them. They start as a null id and an empty name.
    val selectedBackupId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedBackupName = rememberSaveable { mutableStateOf("") }
    // Visibility flags of the delete dialog and the restore sheet. The row callbacks set them, and
    // the dialogs clear them.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showRestoreDialog = remember { mutableStateOf(false) }
    // One page per backup type; this count must match the three tabs and the page switches further
    // down.
    val backupPageCount = 3
    val pagerState = rememberPagerState { backupPageCount }

    // True until the first OnResume. It is saveable, so a recreated screen does not treat its next
    // resume as the first.
    val isFirstEnter = rememberSaveable { mutableStateOf(true) }
    val createBackupState = viewModel.createBackupData
    // Drives the floating button's loading indicator while a user backup is being created.
    val isCreating = rememberSaveable { mutableStateOf(false) }
    // Read during composition so that the effect below can use the text when it shows the
    // snackbar.
    val backupCreatedMessage = stringResource(TextKey.backup_created)

    val currentState = createBackupState.value
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val snackBarHost = LocalSnackBarHostState.current
    // An Error state maps to its ErrorResponse. An error that is not an ErrorThrowable, or carries
    // no response, becomes a generic UnKnown response. Any other state gives null, and
    // errorMessage is then empty.
    val errorResponse = (currentState as? State.Error)?.let { errorState ->
        (errorState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    val errorMessage = errorResponse?.errorMessage().orEmpty()

    // Each success or error state is handled only once; empty and loading states every time.
    DisposableEffect(currentState, errorMessage) {
        // Maps a state to UI work. Loading turns the button spinner on, while Error and Success
        // turn it off. Success also shows the created snackbar and reloads the user list.
        val handleState: (State<String>) -> Unit = {
            when (it) {
                is State.Empty -> {}
                is State.Error -> {
                    isCreating.value = false
                }

                is State.Loading -> {
                    isCreating.value = true
                }

                is State.Success -> {
                    isCreating.value = false
                    mySnackBar.showSuccessSnackbar(
                        title = backupCreatedMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    userBackups.refresh()
                }
            }
        }

        // Because it is keyed on the state object and its message, the effect reruns for each new
        // state. The done flag then stops a Success or Error that is seen again, for example when
        // the screen re-enters composition while the view model still holds that state, from
        // repeating its snackbar or error handling.
        when (currentState) {
            is State.Empty, is State.Loading -> handleState(currentState)

            is State.Success -> {
                if (!currentState.done) {
                    handleState(currentState)
                    currentState.done = true
                }
            }

            is State.Error -> {
                if (!currentState.done) {
                    // Generic error handling (screen helper, root navigation, snackbar) runs
                    // before the local spinner reset. errorResponse is non-null here because
                    // currentState is an Error.
                    errorResponse.handleErrorResponse(screenHelper, rootNavController, snackBarHost, errorMessage)
                    handleState(currentState)
                    currentState.done = true
                }
            }
        }
        // Nothing to release; the effect is used only to react to key changes.
        onDispose {}
    }

    // Reloads the shown tab when the screen comes back to the foreground. The first resume is
    // skipped because the page effect below also runs on first composition and reloads the shown
    // list there.
    OnResume {
        if (isFirstEnter.value.not())
            refreshBackups(pagerState, userBackups, dailyBackups, financialBackups)
        isFirstEnter.value = false
    }

    // Reading currentPage here makes the effect below rerun each time the current page changes,
    // whether it changes by a swipe or by a tab click.
    val selectedPage = pagerState.currentPage
    DisposableEffect(selectedPage) {
        pageEffect(
            pagerState,
            userBackups,
            dailyBackups,
            financialBackups
        )
    }

    // The calendar falls back to ClientEnvironment.defaultCalendarType when LocalCalendar gives
    // null; dateTextFor applies the same fallback.
    val dateTextProvider = rememberDateTextProvider(calendarType ?: ClientEnvironment.defaultCalendarType)
    // Row date formatter handed to the lists. It replaces BackupContent's default formatter with
    // one that uses the business calendar.
    val dateTextOf: (LocalDateTime) -> String = { dateTime ->
        dateTextFor(calendarType, dateTextProvider, dateTime)
    }

    // Callbacks, in order: back navigates up the main graph; delete and restore record the
    // selection and open their dialog; the floating button asks the view model for a new user
    // backup. isCreating feeds the button's loading state, and the trailing lambda fills the
    // bottom slot with the dialogs.
    BackupContent(
        pagerState,
        { mainNavController.navigateUp() },
        userBackups,
        dailyBackups,
        financialBackups,
        dateTextOf,
        { id: Long ->
            onDeleteSelected(
                showDeleteDialog,
                selectedBackupId,
                id
            )
        },
        { id: Long, date: LocalDateTime ->
            onRestoreSelected(
                showRestoreDialog,
                selectedBackupId,
                selectedBackupName,
                calendarType,
                dateTextProvider,
                id,
                date
            )
        },
        { viewModel.userBackup(businessId) },
        isCreating.value
    ) {
        backupScreenContent(
            showRestoreDialog,
            businessId,
            selectedBackupId,
            selectedBackupName,
            showDeleteDialog,
            pagerState,
            userBackups,
            dailyBackups,
            financialBackups
        )
    }
}

// Refreshes the list of the page that is shown.
private fun refreshBackups(
    pagerState: PagerState,
    userBackups: LazyPagingItems<BackupItemResponse>,
    dailyBackups: LazyPagingItems<BackupItemResponse>,
    financialBackups: LazyPagingItems<BackupItemResponse>,
) {
    // A page outside 0..2 matches no branch and refreshes nothing.
    when (pagerState.currentPage) {
        0 -> userBackups.refresh()
        1 -> dailyBackups.refresh()
        2 -> financialBackups.refresh()
    }
}

// A page brought into view reloads its list unless that list is loading already.
private fun pageEffect(
    pagerState: PagerState,
    userBackups: LazyPagingItems<BackupItemResponse>,
    dailyBackups: LazyPagingItems<BackupItemResponse>,
    financialBackups: LazyPagingItems<BackupItemResponse>,
): DisposableEffectResult {
    // getOrNull keeps an out-of-range page from throwing, and the list order user, daily,
    // financial matches refreshBackups. For example, currentPage 1 picks dailyBackups, which is
    // refreshed only if its refresh state is not Loading, so a load already under way is not
    // restarted.
    val shown = listOf(userBackups, dailyBackups, financialBackups).getOrNull(pagerState.currentPage)
    if (shown != null && shown.loadState.refresh !is LoadState.Loading) {
        refreshBackups(pagerState, userBackups, dailyBackups, financialBackups)
    }
    // The effect has nothing to undo; this result only meets DisposableEffect's return type.
    return BackupScreenOnDisposeResult()
}

// A backup's date and time in the business calendar.
private fun dateTextFor(calendarType: CalendarType?, dateTextProvider: DateTextProvider, dateTime: LocalDateTime): String =
    dateTime.getDateFormat(DateTimeFormat.DD_MN_YYYY_HH_MM, calendarType ?: ClientEnvironment.defaultCalendarType, dateTextProvider)

/**
 * The row's id is stored before the dialog opens, so the delete request is built for this backup
 * on the recomposition that shows the dialog.
 */
private fun onDeleteSelected(showDeleteDialog: MutableState<Boolean>, selectedBackupId: MutableState<Long?>, id: Long) {
    selectedBackupId.value = id
    showDeleteDialog.value = true
}

private fun onRestoreSelected(
    showRestoreDialog: MutableState<Boolean>,
    selectedBackupId: MutableState<Long?>,
    selectedBackupName: MutableState<String>,
    calendarType: CalendarType?,
    dateTextProvider: DateTextProvider,
    id: Long,
    date: LocalDateTime,
) {
    // Id, name and flag are set in this order, so the sheet already has this backup's id and name
    // when it opens.
    selectedBackupId.value = id
    // The backup is named by its date in the restore sheet.
    selectedBackupName.value = dateTextFor(calendarType, dateTextProvider, date)
    showRestoreDialog.value = true
}

// The restore sheet and the delete dialog of the selected backup, in the content's bottom slot.
@Composable
private fun backupScreenContent(
    showRestoreDialog: MutableState<Boolean>,
    businessId: Long,
    selectedBackupId: MutableState<Long?>,
    selectedBackupName: MutableState<String>,
    showDeleteDialog: MutableState<Boolean>,
    pagerState: PagerState,
    userBackups: LazyPagingItems<BackupItemResponse>,
    dailyBackups: LazyPagingItems<BackupItemResponse>,
    financialBackups: LazyPagingItems<BackupItemResponse>,
) {
    // Both dialogs stay in composition whatever their flags say, so their effects keep watching
    // the view model's states even while hidden.
    RestoreBackupDialog(
        showDialog = showRestoreDialog,
        businessId = businessId,
        backupId = selectedBackupId.value,
        backupName = selectedBackupName.value
    )
    // The request is rebuilt from the current selection on every recomposition. After a successful
    // delete, onDone reloads the page in view.
    DeleteBackupDialog(
        showDialog = showDeleteDialog,
        businessId = businessId,
        backupIdRequest = BackupIdRequest(selectedBackupId.value),
        onDone = { refreshBackups(pagerState, userBackups, dailyBackups, financialBackups) }
    )
}

// Moves the pager to the tapped tab; the scroll suspends, so it runs in the given scope.
private fun backupContentChangePage(scope: CoroutineScope, pagerState: PagerState, index: Int) {
    scope.launch { animateBackupPagerToPage(pagerState, index) }
}

/**
 * Stateless layout of the screen: a surface-colored column, padded top and bottom, holds a
 * width-limited Scaffold. The Scaffold has the app bar and tabs on top, the pager as its body and
 * bottomSheetContent as its bottom bar. The defaults (page 0 of 3, a plain date formatter, no-op
 * callbacks) let it be shown without a view model.
 */
@Suppress("unused")
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BackupContent(
    pagerState: PagerState = rememberPagerState(initialPage = 0, pageCount = { 3 }),
    onBackClick: () -> Unit = {},
    backupUserList: LazyPagingItems<BackupItemResponse>,
    backupDailyList: LazyPagingItems<BackupItemResponse>,
    backupFinancialList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String = { it ->
        when (it.year) {
            // Default formatter. The current year is read from the system clock in the system time
            // zone at each call. A date in that year shows the month, the day and a 12-hour time;
            // a date in any other year shows only the date. For example, March 5 at 14:07 this
            // year gives "Mar 5, 02:07 PM", while the same day in another year gives "05/03/"
            // followed by the unpadded year.
            Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year ->
                it.format(LocalDateTime.Format {
                    monthName(MonthNames.ENGLISH_ABBREVIATED)
                    chars(" ")
                    day(Padding.NONE)
                    chars(", ")
                    amPmHour()
                    chars(":")
                    minute()
                    chars(" ")
                    amPmMarker("AM", "PM")
                })
            else ->
                it.format(LocalDateTime.Format {
                    day(Padding.ZERO)
                    char('/')
                    monthNumber(Padding.ZERO)
                    char('/')
                    year(Padding.NONE)
                })
        }
    },
    onDeleteBackupClick: (Long) -> Unit = {},
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit = { _, _ -> },
    onBackupClick: () -> Unit = {},
    isBackupLoading: Boolean = false,
    bottomSheetContent: @Composable () -> Unit = {
        DropdownMenuItem(
            text = {
                Text(
                    "nothing"
                )
            },
            leadingIcon = {
                Icon(
                    Icons.Outlined.ArrowDownward, contentDescription = "Edit Icon"
                )
            },
            onClick = {},
            colors = MenuDefaults.itemColors(
                textColor = MaterialTheme.colorScheme.onErrorContainer,
                leadingIconColor = MaterialTheme.colorScheme.onErrorContainer
            )
        )
    },
) {
    // Scope tied to this composable; it runs the page animation started by a tab click.
    val changePageCoroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingTop()
            .paddingBottom(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // screenContentMaxWidth caps the Scaffold's width, and the outer column centers it
        // horizontally.
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                backupContentBody(onBackClick, pagerState, changePageCoroutineScope)
            },
            bottomBar = bottomSheetContent
        ) { paddingValues ->
            backupContentPager(
                pagerState,
                backupUserList,
                getDateText,
                onDeleteBackupClick,
                onRestoreBackupClick,
                isBackupLoading,
                onBackupClick,
                backupDailyList,
                backupFinancialList,
                paddingValues
            )
        }
    }
}

/**
 * One tab. It keeps its own list scroll state, preserves the scroll position across paging updates
 * through the item keys, and tracks whether a pull-to-refresh is running. Its default callbacks
 * are the no-op helpers further down.
 */
@Composable
private fun BackupTabContent(
    backupType: BackupType,
    backupList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String = { backupItemDateText(it) },
    onDeleteBackupClick: (Long) -> Unit = { backupItemLongAction(it) },
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit = { id, time -> backupItemTimeAction(id, time) },
    isBackupLoading: Boolean = false,
    onBackupClick: () -> Unit = {},
) {
    val backupLazyListState = rememberLazyListState()
    val snapshot = backupList.itemSnapshotList
    // Keys are recomputed only when the snapshot object changes, and each key comes from a
    // backup's id.
    val itemKeys = remember(snapshot) {
        snapshot.pagingItemKeys { it.id }
    }
    // Receives the same snapshot and keys that the list is drawn from, so position handling and
    // rendering see one view of the data.
    PreservePagingListPosition(
        backupList,
        snapshot,
        itemKeys,
        backupLazyListState,
    )
    // Set by the pull gesture. It is saveable, so a refresh in progress keeps its indicator after
    // recreation until the effect below sees the refresh end.
    val isPullRefreshing = rememberSaveable { mutableStateOf(false) }
    val retryString = stringResource(TextKey.retry)
    val refresh = backupList.loadState.refresh
    // Hide the pull-to-refresh indicator once the refresh is no longer loading
    LaunchedEffect(refresh) {
        if (backupList.loadState.refresh !is LoadState.Loading) {
            isPullRefreshing.value = false
        }
    }
    // The floating button appears only on the user tab, and the body receives the Scaffold's
    // padding.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            backupTabFloatingButton(
                backupType = backupType,
                backupLazyListState = backupLazyListState,
                snapshot = snapshot,
                isBackupLoading = isBackupLoading,
                onBackupClick = onBackupClick,
            )
        },
    ) { paddingValues: PaddingValues ->
        backupTabScaffoldContent(
            backupList = backupList,
            snapshot = snapshot,
            isPullRefreshing = isPullRefreshing,
            backupLazyListState = backupLazyListState,
            getDateText = getDateText,
            onDeleteBackupClick = onDeleteBackupClick,
            onRestoreBackupClick = onRestoreBackupClick,
            retryString = retryString,
            itemKeys = itemKeys,
            backupType = backupType,
            padding = paddingValues,
        )
    }
}

/**
 * One backup card. A null backupType is treated as USER, so the delete button is shown.
 */
@Composable
internal fun BackupItem(
    item: BackupItemResponse,
    backupType: BackupType? = BackupType.USER,
    getDateText: (LocalDateTime) -> String = { backupItemDateText(it) },
    onDeleteBackupClick: (Long) -> Unit = { backupItemLongAction(it) },
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit = { id, time -> backupItemTimeAction(id, time) },
) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        BackupItemContent(
            backupType = backupType ?: BackupType.USER,
            getDateText = getDateText,
            item = item,
            onRestoreBackupClick = onRestoreBackupClick,
            onDeleteBackupClick = onDeleteBackupClick,
        )
    }
}

/**
 * Red confirmation dialog for deleting one backup. Confirm calls viewModel.deleteBackup, and the
 * resulting state, watched in an effect, drives the button spinner, closes the dialog and reports
 * success. On an error the dialog stays open with the spinner off.
 */
@Composable
private fun DeleteBackupDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    viewModel: BackupViewModel = koinViewModel<BackupViewModel>(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    businessId: Long,
    backupIdRequest: BackupIdRequest,
    onDone: () -> Unit = {}
) {
    // Spinner of the confirm button: set on Loading and cleared on Success or Error.
    val loading = rememberSaveable { mutableStateOf(false) }
    val deleteBackupData by viewModel.deleteBackupData
    // Read during composition so that the effect can use the text for its snackbar.
    val backup_deleted_successfully_string = stringResource(TextKey.backup_deleted)
    val deleteBackupState = deleteBackupData
    val screenHelper = koinInject<ScreenHelper>()
    val navController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current
    // Same mapping as the screen's: a non-ErrorThrowable error, or one without a response, becomes
    // an UnKnown response, and every non-error state gives null.
    val error: ErrorResponse? = if (deleteBackupState is State.Error) {
        (deleteBackupState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorMessageText = error?.let { it.errorMessage() } ?: ""

    // Success and Error states are handled only once, then marked as done.
    DisposableEffect(deleteBackupState, errorMessageText) {
        // Order on Success: spinner off, dialog closed, onDone (the caller's list reload), then
        // the snackbar.
        val handleResult: (State<String>) -> Unit = { state ->
            when (state) {
                is State.Empty -> {}
                is State.Loading -> loading.value = true
                is State.Success -> {
                    loading.value = false
                    showDialog.value = false
                    onDone.invoke()
                    mySnackBar.showSuccessSnackbar(
                        backup_deleted_successfully_string,
                        duration = StackedSnackbarDuration.Short,
                    )
                }
                is State.Error -> loading.value = false
            }
        }
        when (deleteBackupState) {
            is State.Empty -> handleResult(deleteBackupState)
            is State.Loading -> handleResult(deleteBackupState)
            is State.Success -> {
                if (!deleteBackupState.done) {
                    handleResult(deleteBackupState)
                    deleteBackupState.done = true
                }
            }
            is State.Error -> {
                if (!deleteBackupState.done) {
                    // Error path: generic error handling runs first, then the spinner is reset.
                    // The dialog flag is left unchanged, so the user can confirm again or cancel.
                    error.handleErrorResponse(
                        screenHelper,
                        navController,
                        snackBarHostState,
                        errorMessageText,
                    )
                    handleResult(deleteBackupState)
                    deleteBackupState.done = true
                }
            }
        }
        onDispose {}
    }

    // isButtonLoading shows the spinner while the delete is in flight. Dismissing only clears the
    // flag and sends no request.
    ConfirmDialog(
        title = stringResource(TextKey.delete_backup),
        description = stringResource(TextKey.confirm_delete_backup),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        visible = showDialog,
        type = DialogType.RED,
        isButtonLoading = loading.value,
        onConfirm = {
            viewModel.deleteBackup(businessId, backupIdRequest)
        },
        onDismiss = {
            showDialog.value = false
        }
    )

}

/**
 * Restore form: a sentence naming the backup, a masked password field, and Cancel and Restore
 * buttons. Restore calls onRestoreClick only when validatePassword accepts the field, given the
 * messages for empty and too-short input, and typing clears any error shown.
 */
@Composable
fun RestoreBackupContent(
    backupName: String,
    passwordTextField: FieldStates,
    isRestoreButtonLoading: Boolean = false,
    onBackClick: () -> Unit,
    onRestoreClick: () -> Unit
) {
    val enterYourPasswordString = stringResource(TextKey.enter_your_passcode)
    val passwordTooShortString = stringResource(TextKey.password_must_be_at_least_6_characters)
    // Local to this form, so it returns to hidden whenever the form leaves composition.
    val isPasswordVisible = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The backup name is wrapped in « » before it is inserted into the localized sentence.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(
                TextKey.restore_backup_password,
                "«$backupName»",
            ),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            lineHeight = 26.sp
        )
        Spacer(modifier = Modifier.height(15.dp))
        // Fixed at 400 dp wide. Input is capped at 72 characters and laid out left to right,
        // whatever the app's layout direction.
        CustomTextField(
            modifier = Modifier.width(400.dp),
            value = passwordTextField.textField.value,
            onValueChange = {
                passwordTextField.textField.value = it
                passwordTextField.error.value = ""
            },
            placeholder = stringResource(TextKey.password),
            error = passwordTextField.error.value,
            leadingIcon = PhosphorIcons.Duotone.Lock,
            visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = if (isPasswordVisible.value) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
            focusRequester = passwordTextField.focusRequester,
            keyboardType = KeyboardType.Password,
            maxLength = 72,
            singleLine = true,
            textDirection = TextDirection.Ltr,
            onTrailingIconClick = {
                isPasswordVisible.value = !isPasswordVisible.value
            }
        )
        Spacer(modifier = Modifier.height(15.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                modifier = Modifier
                    .pointerHoverIcon(PointerIcon.Hand)
                    .width(80.dp)
                    .height(45.dp),
                onClick = { onBackClick() },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent
                ),
                contentPadding = PaddingValues(0.dp),
            ) { Text(text = stringResource(TextKey.cancel)) }
            Spacer(modifier = Modifier.width(10.dp))
            // The disabled color keeps the same container color at 80 percent alpha.
            MyButton(
                text = stringResource(TextKey.restore_backup),
                colors = ButtonDefaults.buttonColors(
                    containerColor = LocalColorScheme.current.rosewoodContainer,
                    disabledContainerColor = LocalColorScheme.current.rosewoodContainer.copy(
                        0.8f
                    )
                ),
                isLoading = isRestoreButtonLoading,
                textColor = LocalColorScheme.current.onRosewoodContainer,
            ) {
                // validatePassword receives the field and both messages, and only a true result
                // starts the restore.
                if (validatePassword(
                        passwordTextField, enterYourPasswordString, passwordTooShortString
                    )
                ) {
                    onRestoreClick()
                }
            }
        }
    }
}

/**
 * The preview passes an empty backup name, a fresh text field state and a button that is not
 * loading.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        RestoreBackupContent("", rememberTextField(), onBackClick = {}, onRestoreClick = {})
    }
}

// The tab's floating button: only user backups can be created by hand.
@Composable
private fun backupTabFloatingButton(
    backupType: BackupType,
    backupLazyListState: LazyListState,
    snapshot: ItemSnapshotList<BackupItemResponse>,
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit,
) {
    // The daily and financial tabs get no button, so their Scaffold shows no floating action
    // button.
    if (backupType == BackupType.USER) {
        AddFloatingButton(
            text = stringResource(TextKey.backup),
            icon = PhosphorIcons.Bold.FloppyDisk,
            isScrollingUp = backupLazyListState.isScrollingUp(),
            isEmpty = snapshot.isEmpty(),
            isLoading = isBackupLoading,
            onClick = { onBackupClick() }
        )
    }
}

// The tab's paged list inside the pull-to-refresh box, with an empty view when a load finds
// nothing.
@Composable
private fun backupTabPullContent(
    snapshot: ItemSnapshotList<BackupItemResponse>,
    backupLazyListState: LazyListState,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit,
    backupList: LazyPagingItems<BackupItemResponse>,
    retryString: String,
    itemKeys: List<Any>,
    backupType: BackupType,
    scope: BoxScope,
) {
    // The list and its scrollbar are composed only when at least one item is present. When the
    // list is empty, the caller's loading and error views and the empty view below cover it.
    if (snapshot.isNotEmpty()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = backupLazyListState,
            contentPadding = PaddingValues(15.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // Prepend and append rows show the paging state at the list's edges, each with a retry
            // that calls backupList.retry.
            handlePrependState(list = backupList, retryString = retryString, onRetry = backupList::retry)
            // Rows are drawn from the same snapshot and keys that BackupTabContent uses to
            // preserve the position.
            pagingItems(list = backupList, snapshot = snapshot, keys = itemKeys) {
                BackupItem(
                    item = it,
                    backupType = backupType,
                    getDateText = getDateText,
                    onDeleteBackupClick = onDeleteBackupClick,
                    onRestoreBackupClick = onRestoreBackupClick
                )
            }
            handleAppendState(list = backupList, retryString = retryString, onRetry = backupList::retry)
        }
        // The BoxScope is passed in so that the scrollbar can align to the box's end edge.
        MyLazyColumnScrollbar(backupLazyListState, modifier = with(scope) { Modifier.align(Alignment.CenterEnd) })
    }
    // The empty view shows only when a finished refresh left no items. While loading, or after a
    // refresh error, it stays hidden, so it never appears together with the loading or error view.
    if (snapshot.isEmpty() && backupList.loadState.refresh is LoadState.NotLoading) {
        EmptyView(stringResource(TextKey.no_backup_found))
    }
}

// Body of the backup tab: loading and error states above a pull-to-refresh list.
@Composable
fun backupTabScaffoldContent(
    padding: PaddingValues,
    backupList: LazyPagingItems<BackupItemResponse>,
    snapshot: ItemSnapshotList<BackupItemResponse>,
    isPullRefreshing: MutableState<Boolean>,
    backupLazyListState: LazyListState,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit,
    retryString: String,
    itemKeys: List<Any>,
    backupType: BackupType
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The full-screen loader covers only a first load: no items yet and no pull gesture, since
        // a pull already shows its own indicator.
        if (backupList.loadState.refresh is LoadState.Loading && snapshot.isEmpty() && !isPullRefreshing.value) {
            LoadingView()
        }
        if (backupList.loadState.refresh is LoadState.Error && snapshot.isEmpty()) {
            // getError reads the refresh error to pick the status shown with the retry action.
            val status = backupList.loadState.refresh.getError().status
            ErrorConnectionView(
                status,
                remember(backupList) { { backupList.retry() } }
            )
        }
        // The refresh lambda is remembered per flag and list, so the box gets a stable callback.
        PlatformPullToRefreshBox(
            Modifier.fillMaxSize(),
            isPullRefreshing.value,
            remember(isPullRefreshing, backupList) {
                {
                    // The flag is set before the refresh so the indicator shows right away. The
                    // effect in BackupTabContent clears it once the refresh stops loading.
                    isPullRefreshing.value = true
                    backupList.refresh()
                }
            }
        ) {
            backupTabPullContent(
                snapshot,
                backupLazyListState,
                getDateText,
                onDeleteBackupClick,
                onRestoreBackupClick,
                backupList,
                retryString,
                itemKeys,
                backupType,
                this
            )
        }
    }
}

// Default callbacks for BackupItem.
fun backupItemTimeAction(it: Long, time: LocalDateTime) {}

fun backupItemLongAction(it: Long) {}

/**
 * Returns empty text, so a BackupItem left on its defaults shows no date.
 */
fun backupItemDateText(it: LocalDateTime): String {
    return ""
}

// Row of one backup: its date, a restore button and, for user backups, a delete button.
@Composable
private fun BoxScope.BackupItemContent(
    item: BackupItemResponse,
    backupType: BackupType,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (backupId: Long) -> Unit,
    onRestoreBackupClick: (backupId: Long, backupDate: LocalDateTime) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A backup without a date shows an empty label.
        Text(
            item.date?.let(getDateText).orEmpty(),
            modifier = Modifier
                .heightIn(min = 35.dp)
                .wrapContentHeight(Alignment.CenterVertically),
            color = MaterialTheme.colorScheme.onSurface,
            fontFamily = MaterialTheme.typography.titleSmall.fontFamily
        )
        Spacer(Modifier.weight(1f))
        // Restore fires only when the backup has a date, because the callback needs one; with a
        // null date the tap does nothing.
        SquareIconButton(
            icon = PhosphorIcons.Duotone.ClockClockwise,
            iconSize = 25.dp,
            tint = LocalColorScheme.current.green,
            onClick = { item.date?.let { onRestoreBackupClick(item.id, it) } }
        )
        Spacer(Modifier.width(6.dp))
        if (backupType == BackupType.USER) {
            SquareIconButton(
                icon = PhosphorIcons.Duotone.Trash,
                iconSize = 22.dp,
                tint = MaterialTheme.colorScheme.error,
                onClick = { onDeleteBackupClick(item.id) }
            )
        }
    }
}

// Bottom sheet content of the restore dialog.
@Composable
private fun ColumnScope.RestoreBackupSheet(
    backupId: Long?,
    backupName: String,
    businessId: Long,
    viewModel: BackupViewModel,
    isRestoreButtonLoading: MutableState<Boolean>,
    dismiss: AinoBottomSheetDismissAction,
    passwordTextField: FieldStates,
) {
    RestoreBackupContent(
        backupName,
        passwordTextField,
        isRestoreButtonLoading.value,
        { dismiss() },
        {
            // The password text is trimmed of leading and trailing whitespace before the request
            // is built with the selected backupId.
            viewModel.restoreBackup(
                businessId,
                RestoreBackupRequest(
                    backupId,
                    passwordTextField.textField.value.text.trim()
                )
            )
        },
    )
}

/**
 * Top bar: an app bar with a back action, and a three-tab row whose highlight follows
 * pagerState.currentPage.
 */
@Composable
private fun backupContentBody(
    onBackClick: () -> Unit,
    pagerState: PagerState,
    changePageCoroutineScope: CoroutineScope
) {
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppBar(
            modifier = Modifier.background(MaterialTheme.colorScheme.surface),
            title = stringResource(key = TextKey.backup),
            onBackClick = { onBackClick() }
        )
        // The tab order (user, daily, close fiscal year) matches pages 0, 1 and 2. A click
        // animates the pager to that page, and the highlight follows as currentPage changes.
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
            currentTab = pagerState.currentPage,
            tabList = mutableListOf(
                TabItem(stringResource(key = TextKey.user)),
                TabItem(stringResource(key = TextKey.daily)),
                TabItem(stringResource(key = TextKey.close_fiscal_year))
            ),
            onClick = { index -> backupContentChangePage(changePageCoroutineScope, pagerState, index) }
        )
    }
}

/**
 * Maps a pager page to its tab: 0 is user, 1 is daily and 2 is financial, each with its own list
 * and type; any other page composes nothing. Every tab gets the same callbacks and create spinner,
 * though only the user tab shows the button.
 */
@Composable
private fun backupContentPage(
    backupUserList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit,
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit,
    backupDailyList: LazyPagingItems<BackupItemResponse>,
    backupFinancialList: LazyPagingItems<BackupItemResponse>,
    pagerScope: PagerScope,
    page: Int
) {
    when (page) {
        0 -> BackupTabContent(
            BackupType.USER,
            backupUserList,
            getDateText,
            onDeleteBackupClick,
            onRestoreBackupClick,
            isBackupLoading,
            onBackupClick
        )

        1 -> BackupTabContent(
            BackupType.DAILY,
            backupDailyList,
            getDateText,
            onDeleteBackupClick,
            onRestoreBackupClick,
            isBackupLoading,
            onBackupClick
        )

        2 -> BackupTabContent(
            BackupType.FINANCIAL,
            backupFinancialList,
            getDateText,
            onDeleteBackupClick,
            onRestoreBackupClick,
            isBackupLoading,
            onBackupClick
        )
    }
}

@Composable
private fun backupContentPager(
    pagerState: PagerState,
    backupUserList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit,
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit,
    backupDailyList: LazyPagingItems<BackupItemResponse>,
    backupFinancialList: LazyPagingItems<BackupItemResponse>,
    paddingValues: PaddingValues
) {
    // Pages are padded by the Scaffold's padding values, which keep them clear of the top bar and
    // the bottom bar.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) { page ->
        backupContentPage(
            backupUserList = backupUserList,
            getDateText = getDateText,
            onDeleteBackupClick = onDeleteBackupClick,
            onRestoreBackupClick = onRestoreBackupClick,
            isBackupLoading = isBackupLoading,
            onBackupClick = onBackupClick,
            backupDailyList = backupDailyList,
            backupFinancialList = backupFinancialList,
            page = page,
            pagerScope = this
        )
    }
}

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
    val isRestoreButtonLoading = rememberSaveable { mutableStateOf(false) }
    val passwordTextField = rememberTextField()
    val backupRestoreSuccessString =
        stringResource(TextKey.backup_restored_successfully)
    val incorrectPasswordString = stringResource(TextKey.password_is_incorrect)
    // Action to run once the sheet has finished closing. It is set on success so that the snackbar
    // appears after the sheet is gone, then cleared so that it runs only once.
    var afterDismissAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    val result = restoreBusinessData
    // Same mapping as the other dialogs: an error without an ErrorThrowable response becomes
    // UnKnown, and every non-error state gives null.
    val errorResponse = if (result is State.Error) {
        result.error.let { (it as? ErrorThrowable)?.errorResponse }
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val errorSnackBar = LocalSnackBarHostState.current
    val errorMessage = errorResponse?.errorMessage() ?: ""
    // Success closes the sheet and defers the snackbar. Error turns the spinner off; for a
    // UserNotFound status it also marks the password as incorrect and focuses the field, while the
    // sheet stays open.
    val handleResult: (State<String>) -> Unit = {
        when (it) {
            is State.Empty -> {}
            is State.Loading -> {
                isRestoreButtonLoading.value = true
            }

            is State.Success -> {
                isRestoreButtonLoading.value = false
                afterDismissAction = {
                    mySnackBar.showSuccessSnackbar(backupRestoreSuccessString)
                }
                showDialog.value = false
            }

            is State.Error -> {
                isRestoreButtonLoading.value = false
                // A UserNotFound status is treated here as a wrong password, not as a general
                // failure.
                if ((it.error as? ErrorThrowable)?.errorResponse?.status == StatusResponse.UserNotFound) {
                    passwordTextField.error.value = incorrectPasswordString
                    passwordTextField.focusRequester.requestFocus()
                }
            }
        }
    }
    // Same once-only pattern as the other effects: a Success or Error is handled on the first run
    // that sees it, then marked done.
    DisposableEffect(result, errorMessage) {
        when (result) {
            is State.Empty, is State.Loading -> handleResult(result)
            is State.Success -> {
                if (result.done.not()) {
                    handleResult(result)
                    result.done = true
                }
            }

            is State.Error -> {
                if (result.done.not()) {
                    // Generic error handling runs first, then the local handling for the spinner
                    // and the password field.
                    errorResponse.handleErrorResponse(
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
    // onDismissed is remembered per flag. It reads afterDismissAction when it is called, so it
    // sees a value that was set after the lambda was created.
    AinoModalBottomSheet(
        visible = showDialog.value,
        onDismissed = remember(showDialog) {
            {
                showDialog.value = false
                afterDismissAction?.invoke()
                afterDismissAction = null
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = {},
    ) { dismiss ->
        RestoreBackupSheet(
            backupId,
            backupName,
            businessId,
            viewModel,
            isRestoreButtonLoading,
            dismiss,
            passwordTextField
        )
    }
}
