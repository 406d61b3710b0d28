package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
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

@Composable
fun BackupScreen(
    businessId: Long,
    viewModel: BackupViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    calendarType: CalendarType? = LocalCalendar.current
) {
    // This is reassigned on every recomposition, before the paging flows are collected.
    viewModel.businessId.value = businessId

    val userBackups = viewModel.userBackupDataPaging.collectAsLazyPagingItems()
    val dailyBackups = viewModel.dailyBackupDataPaging.collectAsLazyPagingItems()
    val financialBackups = viewModel.financialBackupDataPaging.collectAsLazyPagingItems()

    userBackups.HandlePagingError()
    dailyBackups.HandlePagingError()
    financialBackups.HandlePagingError()

    // Selection survives recreation through rememberSaveable. The dialog flags use plain remember,
    // so they reset to closed.
    val selectedBackupId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedBackupName = rememberSaveable { mutableStateOf("") }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showRestoreDialog = remember { mutableStateOf(false) }
    // There are three pages, one for each of the user, daily and financial lists.
    val backupPageCount = 3
    val pagerState = rememberPagerState { backupPageCount }

    val isFirstEnter = rememberSaveable { mutableStateOf(true) }
    val createBackupState = viewModel.createBackupData
    val isCreating = rememberSaveable { mutableStateOf(false) }
    // This is resolved during composition because the effect's lambda can't call a composable.
    val backupCreatedMessage = stringResource(TextKey.backup_created)

    val currentState = createBackupState.value
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val snackBarHost = LocalSnackBarHostState.current
    // Errors that are not ErrorThrowable fall back to an UnKnown status, so an error message is
    // always produced.
    val errorResponse = (currentState as? State.Error)?.let { errorState ->
        (errorState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    }
    val errorMessage = errorResponse?.errorMessage().orEmpty()

    // Each success or error state is handled only once; empty and loading states every time.
    DisposableEffect(currentState, errorMessage) {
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
                        message = backupCreatedMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                    // Creation goes through viewModel.userBackup, so only the user list is
                    // refreshed.
                    userBackups.refresh()
                }
            }
        }

        when (currentState) {
            is State.Empty, is State.Loading -> handleState(currentState)

            is State.Success -> {
                // done marks this state object as consumed, so re-running the effect, for example
                // when errorMessage changes, won't show the snackbar or error handling twice.
                if (!currentState.done) {
                    handleState(currentState)
                    currentState.done = true
                }
            }

            is State.Error -> {
                if (!currentState.done) {
                    // errorResponse is non-null here because it is derived from an Error state. It
                    // is handled before isCreating is cleared.
                    errorResponse.handleErrorResponse(screenHelper, rootNavController, snackBarHost, errorMessage)
                    handleState(currentState)
                    currentState.done = true
                }
            }
        }
        // The effect holds nothing that needs releasing.
        onDispose {}
    }

    OnResume {
        // The first resume is skipped because the paging lists already load on their first
        // collection. Only later resumes, after returning to this screen, refresh them.
        if (isFirstEnter.value.not())
            refreshBackups(pagerState, userBackups, dailyBackups, financialBackups)
        isFirstEnter.value = false
    }

    val selectedPage = pagerState.currentPage
    // This reruns pageEffect each time the visible page changes.
    DisposableEffect(selectedPage) {
        pageEffect(
            pagerState,
            userBackups,
            dailyBackups,
            financialBackups
        )
    }

    val dateTextProvider = rememberDateTextProvider(calendarType)
    val dateTextOf: (LocalDateTime) -> String = { dateTime ->
        dateTextFor(calendarType, dateTextProvider, dateTime)
    }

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
