/*
 * Shows a business's shareholders with their percentage shares. Users with the save permission can
 * add, edit and remove entries in a bottom-sheet form, and can save the list once it totals 100%.
 * ShareholderScreen collects the view model's list, load state and save state, and effects that
 * run once per state turn them into local MutableState flags. It hands those holders down through
 * ShareholderScreenContent and ShareholderScreenBody to the list and the sheet, which read and
 * write them directly. Opening the sheet sets editingItem, openedByTour, isSheetRendered and
 * isSheetVisible together; closeSheet only hides it, and the sheet's dismissed callback clears the
 * rest. A guided tour wraps everything and opens or closes the sheet before each step, and most
 * private functions below are thin adapters that rename parameters for shared components.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourHost
import com.garvatia.aino.kmp.ui.component.tour.rememberFirstVisitGuidedTour
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import com.garvatia.aino.utils.formatDecimal
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Check
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.sp
import com.garvatia.aino.utils.textToDecimal
import androidx.compose.foundation.layout.ColumnScope
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUpdateResult
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.State as ComposeState
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBarButton
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.utils.toDecimalOrNull
import com.garvatia.aino.kmp.ui.utils.errorMessage as errorResponseMessage
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems as balanceRowPagingItems

/**
 * Screen entry point. It owns every piece of screen state, turns view-model states into flags, and
 * passes the flags down as MutableState holders so that children can write them back.
 */
@Composable
fun ShareholderScreen(
    viewModel: ShareholderViewModel = koinViewModel(),
    localBusinessNavController: NavHostController = LocalBusinessNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    businessValue: BusinessValue = koinInject()
) {
    // The tour is remembered under a fixed tour id plus the current business id, and it is given
    // the number of ShareholderTourTarget entries, so that count always follows the enum.
    val guidedTour = rememberFirstVisitGuidedTour(
        "shareholders_v1",
        businessValue.businessId,
        ShareholderTourTarget.entries.size,
    )
    val shareholders by viewModel.shareholders.collectAsState()
    val loadState by viewModel.loadState.collectAsState()
    val saveState by viewModel.saveState.collectAsState()
    // One permission check feeds two places: the list's save button through canSaveShareholders,
    // and the sheet's confirm button, where it is passed on as canManageShareholders.
    val canManageShareholders = businessValue.accessProfile.hasPermission("shareholder.save")
    // These holders are created once per entry into composition and handed down by reference. The
    // sheet, the tour callbacks and the list actions all write to these same objects, so every
    // reader sees the same values.
    val isLoading = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val isSheetVisible = remember { mutableStateOf(false) }
    val isSheetRendered = remember { mutableStateOf(false) }
    val openedByTour = remember { mutableStateOf(false) }
    val editingItem = remember { mutableStateOf<ShareholderUiItem?>(null) }
    val loadError = remember { mutableStateOf<Throwable?>(null) }
    // hasLoadedOnce and hasEnteredLoadingState decide whether the initial loader shows. The loader
    // stays up until a result arrives, or until an Empty state follows a Loading state that has
    // been seen.
    val hasLoadedOnce = remember { mutableStateOf(false) }
    val hasEnteredLoadingState = remember { mutableStateOf(false) }
    // The texts are resolved here in composition and passed down as plain strings, because the
    // handlers that show them run from clicks and effects rather than from composition.
    val shareholderListSaved = stringResource(TextKey.shareholder_list_saved)
    val totalMustBeHundred = stringResource(TextKey.total_shareholder_percentage_must_equal_100)
    val alreadyAddedMessage = stringResource(TextKey.shareholder_already_added)

    // The Unit key makes the load request run once each time the screen enters composition, and
    // not again on recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadShareholders()
    }

    val loadScreenHelper: ScreenHelper = koinInject()
    val loadMainNavController = LocalRootNavController.current
    val loadSnackBar = LocalSnackBarHostState.current
    val currentLoadState = loadState
    // An error whose throwable is not an ErrorThrowable, or that carries no errorResponse, is
    // reported as an UnKnown status. An error state therefore always gives handleErrorResponse a
    // response; every other state yields null and an empty message.
    val loadErrorResponse = if (currentLoadState is State.Error) {
        (currentLoadState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val loadErrorMessage = loadErrorResponse?.let { errorMessage(it) } ?: ""
    // Maps each load state onto the flags. Trace: an initial Empty arrives before any Loading, so
    // isLoading is false and hasLoadedOnce stays false, and the loader shows. Loading then sets
    // isLoading to true. Success sets isLoading to false and hasLoadedOnce to true, and the list
    // appears.
    val onLoadState: (State<*>) -> Unit = { handledState ->
        when (handledState) {
            State.Loading -> {
                isLoading.value = true
                loadError.value = null
                hasEnteredLoadingState.value = true
                // Resetting hasLoadedOnce on every Loading means a later reload also brings back
                // the full loader until its result lands.
                hasLoadedOnce.value = false
            }

            is State.Error -> {
                isLoading.value = false
                loadError.value = handledState.error
                // A result ends the initial loader even when the screen never composed its
                // Loading state (a quick answer lands in the same frame); only an initial Empty
                // state, before any request has started, waits for a Loading state to be seen.
                hasLoadedOnce.value = true
            }

            else -> {
                isLoading.value = false
                loadError.value = null
                // An Empty state counts as a result only after a Loading state has been seen; a
                // Success always counts.
                if (hasEnteredLoadingState.value || handledState is State.Success) hasLoadedOnce.value = true
            }
        }
    }
    // Success and error states are handled only once.
    DisposableEffect(currentLoadState, loadErrorMessage) {
        // The done flag is written onto the state object itself. When this effect runs again for
        // the same object, for example because the message key changed, the handler, snackbar and
        // error routing are skipped. Empty and Loading carry no flag, so they are applied on every
        // run.
        when (currentLoadState) {
            is State.Empty, is State.Loading -> onLoadState(currentLoadState)

            is State.Success -> if (!currentLoadState.done) {
                onLoadState(currentLoadState)
                currentLoadState.done = true
            }

            is State.Error -> if (!currentLoadState.done) {
                // The error is routed and reported first, and the flags are updated after it. done
                // is set last, so a repeat run of the effect for this object does nothing.
                handleErrorResponse(
                    loadErrorResponse,
                    loadScreenHelper,
                    loadMainNavController,
                    loadSnackBar,
                    loadErrorMessage
                )
                onLoadState(currentLoadState)
                currentLoadState.done = true
            }
        }
        // There is nothing to release. The effect exists only to rerun whenever its keys change.
        onDispose { }
    }

    val saveScreenHelper: ScreenHelper = koinInject()
    val saveMainNavController = LocalRootNavController.current
    val saveSnackBar = LocalSnackBarHostState.current
    val currentSaveState = saveState
    // Same mapping as on the load path: an error that has no usable response becomes an UnKnown
    // status.
    val saveErrorResponse = if (currentSaveState is State.Error) {
        (currentSaveState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val saveErrorMessage = saveErrorResponse?.let { errorMessage(it) } ?: ""
    // Loading turns on the spinner on the save button. While isSaving is set, add, edit and remove
    // are blocked, because each of their handlers checks isSaving.
    val onSaveState: (State<*>) -> Unit = { handledState ->
        when (handledState) {
            State.Loading -> {
                isSaving.value = true
            }

            is State.Success -> {
                isSaving.value = false
                // On success the view model is told that the list is saved, its save state is
                // cleared, and then the short success snackbar is shown.
                viewModel.markSaved()
                viewModel.clearSaveState()
                mySnackBar.showSuccessSnackbar(
                    message = shareholderListSaved,
                    duration = StackedSnackbarDuration.Short
                )
            }

            is State.Error -> {
                // By the time this branch runs, the error has already been reported through
                // handleErrorResponse in the effect below. This branch only stops the spinner and
                // clears the save state.
                isSaving.value = false
                viewModel.clearSaveState()
            }

            State.Empty -> {
                isSaving.value = false
            }
        }
    }
    // Same once-per-object scheme as the load effect: Success and Error run their handling only
    // while done is false.
    DisposableEffect(currentSaveState, saveErrorMessage) {
        when (currentSaveState) {
            is State.Empty, is State.Loading -> onSaveState(currentSaveState)

            is State.Success -> if (!currentSaveState.done) {
                onSaveState(currentSaveState)
                currentSaveState.done = true
            }

            is State.Error -> if (!currentSaveState.done) {
                handleErrorResponse(
                    saveErrorResponse,
                    saveScreenHelper,
                    saveMainNavController,
                    saveSnackBar,
                    saveErrorMessage
                )
                onSaveState(currentSaveState)
                currentSaveState.done = true
            }
        }
        onDispose { }
    }

    // The total is recomputed whenever a new list instance arrives. Example: shares of 40, 35.5
    // and 24.5 fold to 100, while an empty list folds to Decimal.ZERO. Each percent is converted
    // with toDecimal before it is added.
    val totalPercent =
        remember(shareholders) {
            derivedStateOf {
                shareholders.fold(Decimal.ZERO) { total, item ->
                    total.plus(item.percent.toDecimal())
                }
            }
        }

    // Closing only hides the sheet. isSheetRendered, openedByTour and editingItem are cleared
    // later, by the sheet's onDismissRequest in ShareholderScreenBody once the sheet has really
    // gone.
    val closeSheet: () -> Unit = remember { { isSheetVisible.value = false } }

    // Keyed on the view model, so the unsaved-changes handler keeps the same lambda across
    // recompositions. The handler asks hasUnsavedChanges each time it needs to know.
    val stateShareholder =
        remember(viewModel) {
            { viewModel.hasUnsavedChanges() }
        }
    val navigateBack: () -> Unit =
        remember(localBusinessNavController) {
            { localBusinessNavController.navigateUp() }
        }
    val unsavedChangesHandler = rememberUnsavedChangesHandler(stateShareholder, navigateBack)

    // Close a sheet the tour opened once the tour is no longer active.
    val tourActive = guidedTour.isActive
    // Runs whenever the tour starts or ends. Only a sheet with openedByTour set is closed, so a
    // sheet the user opened stays open.
    LaunchedEffect(tourActive) {
        if (!guidedTour.isActive && openedByTour.value) {
            closeSheet()
        }
    }

    // Back closes an open sheet before leaving the screen.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible && !guidedTour.isActive) {
        // The handler is disabled while the unsaved-changes dialog is showing or the tour is
        // running, which leaves back presses to those.
        if (isSheetVisible.value) {
            closeSheet()
        } else {
            unsavedChangesHandler.onNavigateBack()
        }
    }

    // Example: during a reload isLoading is true, so the loader shows. Before any request has
    // started, hasLoadedOnce is false, so it also shows. After a Success both checks pass, and the
    // list is shown.
    val showInitialLoader = isLoading.value || !hasLoadedOnce.value
    // Example: a permitted user with a loaded list and no save running gets true. As soon as the
    // save emits Loading, isSaving becomes true and the save button turns off.
    val canSaveShareholders = canManageShareholders && loadState is State.Success && !showInitialLoader && !isSaving.value

    val guidedTourSteps = shareholderGuidedTourSteps()
    // Remembered without keys because the lambda captures only the stable MutableState holders.
    // The first call throws NoSuchElementException for any key that is not a ShareholderTourTarget
    // key.
    val onTourStepEntered: suspend (String) -> Unit = remember {
        { key: String ->
            val target = ShareholderTourTarget.entries.first { it.key == key }
            // The tour opens an empty add form with byTour set, so the tour-active effect above
            // closes that form again when the tour ends.
            if (target.requiresAddSheet) {
                if (!isSheetRendered.value || !isSheetVisible.value) {
                    openAddSheet(editingItem, openedByTour, isSheetRendered, isSheetVisible, null, true)
                    // Wait for the next frame after opening the sheet.
                    withFrameNanos { }
                }
            } else if (isSheetRendered.value) {
                // Close the sheet and wait until it is no longer rendered.
                closeSheet()
                // Suspends until the sheet's onDismissRequest sets isSheetRendered to false, so
                // the next step begins only after the sheet has fully left.
                snapshotFlow { isSheetRendered.value }.first { !it }
            }
        }
    }

    // The local GuidedTourHost overload further down maps mainTargetKeys to handledTargetKeys and
    // onStepEntered to prepareTarget.
    GuidedTourHost(
        state = guidedTour,
        steps = guidedTourSteps,
        mainTargetKeys = shareholderMainTourTargetKeys,
        onStepEntered = onTourStepEntered,
        content = {
            ShareholderScreenContent(
                showInitialLoader = showInitialLoader,
                canSaveShareholders = canSaveShareholders,
                viewModel = viewModel,
                unsavedChangesHandler = unsavedChangesHandler,
                mySnackBar = mySnackBar,
                totalPercent = totalPercent,
                shareholders = shareholders,
                totalMustBeHundred = totalMustBeHundred,
                loadError = loadError,
                isSaving = isSaving,
                closeSheet = closeSheet,
                isSheetVisible = isSheetVisible,
                editingItem = editingItem,
                openedByTour = openedByTour,
                isSheetRendered = isSheetRendered,
                guidedTour = guidedTour,
                guidedTourSteps = guidedTourSteps,
                canManageShareholders = canManageShareholders,
                alreadyAddedMessage = alreadyAddedMessage,
            )
        }
    )
    // The dialog sits outside the tour host and takes its state from the handler. While it is
    // visible, the back handler above is off.
    UnsavedChangesDialog(unsavedChangesHandler)
}

/**
 * Lays out the list from plain values: the top bar with the total badge and save button, a
 * floating add button, and the paged table. A second overload further down maps
 * ShareholderScreenBody's parameter names onto this one.
 */
@Composable
private fun ShareholderContent(
    shareholders: List<ShareholderUiItem>,
    isLoading: Boolean,
    error: Throwable?,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
    totalPercent: Decimal,
    onRefresh: () -> Unit,
    onBackClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit,
) {
    val lazyListState = rememberLazyListState()
    val isScrollingUp = lazyListState.isScrollingUp()
    val customColors = LocalColorScheme.current
    // The total is formatted with formatDecimal and placed into the percent_value text. Each row's
    // badge uses the same text key.
    val percentSuffix = stringResource(TextKey.percent_value, totalPercent.formatDecimal())
    // The total badge is shown as valid only when shares add up to 100% and the list isn't empty
    val isTotalValid = totalPercent.isApproximatelyHundred() && shareholders.isNotEmpty()
    val badgeContainerColor = if (isTotalValid) {
        customColors.oliveGreenContainer
    } else {
        MaterialTheme.colorScheme.errorContainer
    }
    val badgeContentColor = if (isTotalValid) {
        customColors.onOliveGreenContainer
    } else {
        MaterialTheme.colorScheme.onErrorContainer
    }
    // The plain list is wrapped as LazyPagingItems, together with the loading flag and the error,
    // so that Table can show loading, error and empty states. The extension forwards to
    // balanceRowPagingItems.
    val shareholderList = shareholders.rememberBalanceRowPagingItems(isLoading, error)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Column fills the screen and centres its content, while the Scaffold inside it is
        // held to the content max width.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                shareholderContentTopBar(
                    onBackClick = onBackClick,
                    totalText = percentSuffix,
                    badgeContainerColor = badgeContainerColor,
                    badgeContentColor = badgeContentColor,
                    onSubmitClick = onSubmitClick,
                    isSaving = isSaving,
                    canSaveShareholders = canSaveShareholders
                )
            },
            floatingActionButton = {
                shareholderContentFab(
                    isScrollingUp = isScrollingUp,
                    shareholders = shareholders,
                    onAddClick = onAddClick
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) { paddingValues ->
            shareholderContentBody(
                lazyListState = lazyListState,
                shareholderList = shareholderList,
                onRefresh = onRefresh,
                onRemoveClick = onRemoveClick,
                onItemClick = onItemClick,
                paddingValues = paddingValues
            )
        }
    }
}

/**
 * A clicking anywhere on the row calls onClick, which opens the edit sheet; removal has its own
 * button inside the row.
 */
@Composable
private fun ShareholderListItem(
    item: ShareholderUiItem,
    onRemoveClick: () -> Unit,
    onClick: () -> Unit
) {
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        onClick = onClick
    ) {
        // ClickBox gives its content a ColumnScope receiver, and this passes that scope on as an
        // explicit argument.
        shareholderListItemContent(item, onRemoveClick, this)
    }
}

// Form that picks a contact and a partnership percent for a shareholder.
// The remembered contact state is reset whenever the initial item changes.
@Composable
private fun ShareholderFormSheet(
    initialItem: ShareholderUiItem?,
    canSubmit: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (Long, String, Long, Decimal) -> Boolean,
) {
    // Not keyed on initialItem, so its text stays when the edited item changes. It is cleared only
    // by picking a contact, or when the form leaves composition.
    val contactError = remember { mutableStateOf("") }
    // Keyed on initialItem, so opening the sheet for another shareholder, or for a new one, starts
    // from that item's contact. A null item gives no id, an empty name and accounting code 0.
    val selectedContactId = remember(initialItem) { mutableStateOf(initialItem?.contactId) }
    val selectedContactName = remember(initialItem) { mutableStateOf(initialItem?.name.orEmpty()) }
    val selectedContactAccountingCode =
        remember(initialItem) { mutableStateOf(initialItem?.accountingCode ?: 0L) }
    val percentField = rememberTextField()

    // The percent text is filled in an effect after composition rather than at remember time. A
    // null item leaves it empty, and any earlier error is cleared as well.
    LaunchedEffect(initialItem) {
        percentField.textField.value =
            TextFieldValue(initialItem?.percent?.let { formatDecimal(it) }.orEmpty())
        percentField.error.value = ""
    }

    val shareholderContactRequired = stringResource(TextKey.select_a_contact)
    val shareholderPercentError = stringResource(TextKey.percent_must_be_between_0_and_100)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        // The confirm button goes into the app bar's more-buttons slot, so the form is submitted
        // from its title bar, and the bar's back button dismisses the sheet.
        AppBar(
            modifier = Modifier.padding(bottom = 5.dp),
            title = stringResource(TextKey.define_shareholder),
            showDivider = true,
            showNavigationIcon = true,
            onBack = onDismiss,
        ) {
            shareholderFormSheetContent(
                canSubmit = canSubmit,
                percentField = percentField,
                selectedContactId = selectedContactId,
                shareholderContactRequired = shareholderContactRequired,
                shareholderPercentError = shareholderPercentError,
                onSubmit = onSubmit,
                selectedContactName = selectedContactName,
                selectedContactAccountingCode = selectedContactAccountingCode,
                onDismiss = onDismiss,
                contactError = contactError,
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        // Uses the contacts dropdown, and the tour points at it as the SelectShareholder step. An
        // empty contactError shows no error, because the adapter turns it into null.
        CustomDropdownMenuBox(
            modifier = Modifier
                .fillMaxWidth()
                .guidedTourTarget(ShareholderTourTarget.SelectShareholder.key),
            type = DropdownType.CONTACTS,
            label = stringResource(TextKey.contact),
            errorMessage = contactError.value,
            selectedItemId = selectedContactId.value,
            selectedItemName = selectedContactName.value,
            testTag = "ShareholderContact",
            isEditable = true,
            hasAdd = false,
            prefixIcon = PhosphorIcons.Duotone.User,
            onValueSelected = remember(
                selectedContactId,
                selectedContactName,
                selectedContactAccountingCode,
            ) {
                { id: Long, name: String, s: String, data: Any?, z: Boolean ->
                    shareholderFormSheetContactSelected(
                        selectedContactId,
                        selectedContactName,
                        selectedContactAccountingCode,
                        contactError,
                        id,
                        name,
                        s,
                        data,
                        z,
                    )
                }
            },
            onValueRemoved = remember(
                selectedContactId,
                selectedContactName,
                selectedContactAccountingCode,
            ) {
                {
                    // Removing the contact resets the id, name and accounting code, but leaves
                    // contactError as it was.
                    selectedContactId.value = null
                    selectedContactName.value = ""
                    selectedContactAccountingCode.value = 0L
                }
            },
        )

        Spacer(modifier = Modifier.height(16.dp))

        // A decimal keyboard with a Done action. onValueChanged screens each edit, and onAccept
        // normalises the text when Done is pressed.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth()
                .guidedTourTarget(ShareholderTourTarget.Percent.key),
            label = stringResource(TextKey.partnership_percent),
            textFieldValue = percentField.textField.value,
            withErrorHandling = true,
            withInputElements = true,
            prefixIcon = PhosphorIcons.Duotone.Percent,
            maxValue = Decimal.of(100L),
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done,
            focusRequester = percentField.focusRequester,
            errorMessage = percentField.error.value,
            onAccept = remember(percentField) {
                { value -> shareholderFormSheetPercentChanged(percentField, value) }
            },
            onValueChanged = remember(percentField) {
                { value ->
                    shareholderFormSheetPercentInput(percentField, value)
                }
            },
        )

        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * The form's confirm button checks the fields and hands a valid entry to onSubmit. It is enabled
 * only when canSubmit is true.
 */
@Composable
private fun shareholderFormSheetContent(
    canSubmit: Boolean,
    percentField: FieldStates,
    selectedContactId: MutableState<Long?>,
    shareholderContactRequired: String,
    shareholderPercentError: String,
    onSubmit: (Long, String, Long, Decimal) -> Boolean,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long>,
    onDismiss: () -> Unit,
    contactError: MutableState<String>,
) {
    // Example: "50" parses and passes. "150" and "-1" fall outside 0..100 and become null, and
    // text that toAinoDecimal cannot read is null too. A null percent shows
    // shareholderPercentError.
    IconButton(
        enabled = canSubmit,
        onClick = {
            val percent = percentField.textField.value.text
                .toAinoDecimal()
                ?.takeIf { it.natural in 0.0..100.0 }
            var hasError = false

            if (selectedContactId.value == null) {
                contactError.value = shareholderContactRequired
                hasError = true
            }
            if (percent == null) {
                percentField.error.value = shareholderPercentError
                hasError = true
            }

            if (!hasError) {
                // Both checks have already passed here, so the elvis returns never fire; they only
                // narrow the values to non-null types.
                val shouldDismiss = onSubmit(
                    selectedContactId.value ?: return@IconButton,
                    selectedContactName.value,
                    selectedContactAccountingCode.value,
                    percent ?: return@IconButton,
                )
                // The sheet closes only when onSubmit returns true. For a duplicate contact
                // onSubmit returns false, so the form stays open with what was entered.
                if (shouldDismiss) onDismiss()
            }
        },
    ) {
        Icon(
            modifier = Modifier.size(24.dp),
            imageVector = PhosphorIcons.Duotone.Check,
            contentDescription = stringResource(TextKey.confirm),
            tint = Color.Gray,
        )
    }
}

/**
 * The accounting code is read from data only when it is a ContactItemResponse, otherwise it falls back to 0. The
 * s and z arguments are ignored. Picking a contact clears any earlier contact error.
 */
private fun shareholderFormSheetContactSelected(
    selectedContactId: MutableState<Long?>,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long>,
    contactError: MutableState<String>,
    id: Long,
    name: String,
    s: String,
    data: Any?,
    z: Boolean,
) {
    selectedContactId.value = id
    selectedContactName.value = name
    selectedContactAccountingCode.value = (data as? ContactItemResponse)?.accountingCode ?: 0L
    contactError.value = ""
}

/**
 * Runs on the Done action. Example: a valid "12.50" is rewritten into formatDecimal's form and the
 * error is cleared, while "120" keeps its raw text and has its error set.
 */
private fun shareholderFormSheetPercentChanged(
    percentField: FieldStates,
    value: TextFieldValue,
) {
    // Empty text clears the field's current value but leaves any existing error untouched.
    percentField.textField.value = if (value.text.isEmpty()) {
        percentField.textField.value.copy(text = "")
    } else {
        val decimal = value.text.toAinoDecimal()
        if (decimal == null || decimal.natural !in 0.0..100.0) {
            percentField.error.value = "invalid"
            value
        } else {
            percentField.error.value = ""
            value.copy(text = formatDecimal(decimal, false))
        }
    }
}

/**
 * Runs on every edit. Example: the field holds "10", and typing "0" gives "100", which is
 * accepted. Another "0" gives "1000", which is rejected: the field stays at "100" and its error is
 * set. Text that does not parse, such as an empty field, is taken as typed.
 */
private fun shareholderFormSheetPercentInput(
    percentField: FieldStates,
    value: TextFieldValue,
) {
    val decimal = value.text.toAinoDecimal()
    percentField.textField.value = if (decimal == null) {
        value
    } else if (decimal.natural !in 0.0..100.0) {
        percentField.error.value = "invalid"
        percentField.textField.value
    } else {
        percentField.error.value = ""
        value
    }
}

/**
 * A pill-shaped badge. The top bar shows the running total in it, and each row shows its own
 * share.
 */
@Composable
private fun ShareholderTotalBadge(
    modifier: Modifier = Modifier,
    text: String,
    containerColor: Color,
    contentColor: Color,
) {
    Surface(
        modifier = modifier,
        shape = CircleShape,
        color = containerColor,
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = contentColor,
        )
    }
}

@Composable
private fun CircularLoadingIndicator() {
    CircularWavyProgressIndicator(
        modifier = Modifier.size(26.dp),
        color = MaterialTheme.colorScheme.primary,
        trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
    )
}

// Treats a total within 0.01 of 100 as a full allocation.
private fun Decimal.isApproximatelyHundred(): Boolean =
    minus(Decimal.of(100)).abs() < Decimal.parse("0.01")

// Bottom sheet content: the shareholder form inside the sheet's guided tour host.
@Composable
private fun ColumnScope.ShareholderSheetContent(
    editingItem: MutableState<ShareholderUiItem?>,
    snackbarHostState: StackedSnakbarHostState,
    canSaveShareholders: Boolean,
    guidedTour: GuidedTourState,
    guidedTourSteps: List<GuidedTourStep>,
    viewModel: ShareholderViewModel,
    duplicateMessage: String,
    dismiss: AinoBottomSheetDismissAction
) {
    // Hosts the sheet's own tour targets, so steps whose target requires the add sheet find them
    // inside the sheet.
    GuidedTourHost(
        guidedTour,
        guidedTourSteps,
        Modifier.fillMaxWidth(),
        shareholderSheetTourTargetKeys
    ) {
        // editingItem is read during composition, so the form's remember(initialItem) resets
        // whenever another item is opened.
        val target = editingItem.value
        ShareholderFormSheet(
            target,
            canSaveShareholders,
            remember(dismiss) { { dismiss() } },
            remember(viewModel, snackbarHostState, duplicateMessage) {
                { contactId: Long, name: String, accountingCode: Long, percent: Decimal ->
                    val item = ShareholderUiItem(
                        contactId = contactId,
                        accountingCode = accountingCode,
                        name = name,
                        percent = percent
                    )
                    // The item being edited is read at save time, not at composition time.
                    val updateResult = viewModel.upsertShareholder(item, editingItem.value?.contactId)
                    // If the contact is already in the list, an error snackbar appears and false
                    // keeps the form open; every other result closes the sheet.
                    if (updateResult == ShareholderUpdateResult.Duplicate) {
                        snackbarHostState.showErrorSnackbar(
                            duplicateMessage,
                            duration = StackedSnackbarDuration.Short
                        )
                        false
                    } else {
                        true
                    }
                }
            }
        )
    }
}

// Lays out the shareholder list with its loading, error and saving state,
// and the bottom sheet for adding or editing an entry.
@Composable
private fun ShareholderScreenBody(
    effectiveLoading: Boolean,
    canSubmitShareholders: Boolean,
    canSaveShareholders: Boolean,
    shareholdersState: ComposeState<List<ShareholderUiItem>>,
    totalPercentState: ComposeState<Decimal>,
    loadErrorState: MutableState<Throwable?>,
    editingItemState: MutableState<ShareholderUiItem?>,
    sheetOpenedByTourState: MutableState<Boolean>,
    isSavingState: MutableState<Boolean>,
    isSheetVisibleState: MutableState<Boolean>,
    isSheetRenderedState: MutableState<Boolean>,
    viewModel: ShareholderViewModel,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    mySnackBar: StackedSnakbarHostState,
    duplicateMessage: String,
    percentTotalError: String,
    guidedTour: GuidedTourState,
    guidedTourSteps: List<GuidedTourStep>,
    closeSheet: () -> Unit
) {
    // The Box stacks the list under the modal sheet, and both read the same state holders.
    Box(modifier = Modifier.fillMaxSize()) {
        val shareholders by shareholdersState
        val loadError by loadErrorState
        val isSaving by isSavingState
        val totalPercent by totalPercentState

        // The top bar's back button goes through onSheetDismissRequest: it first closes a visible
        // sheet, and otherwise leaves through the unsaved-changes check.
        ShareholderContent(
            shareholders = shareholders,
            effectiveLoading = effectiveLoading,
            loadError = loadError,
            isSaving = isSaving,
            canSubmitShareholders = canSubmitShareholders,
            totalPercent = totalPercent,
            onRetryLoad = {
                viewModel.loadShareholders()
            },
            onSheetDismissRequest = {
                onSheetDismissRequest(closeSheet, unsavedChangesHandler, isSheetVisibleState)
            },
            onSubmitShareholders = {
                onSubmitShareholders(
                    canSubmitShareholders = canSubmitShareholders,
                    mySnackBar = mySnackBar,
                    percentTotalError = percentTotalError,
                    viewModel = viewModel,
                    totalPercentState = totalPercentState,
                    shareholdersState = shareholdersState,
                    isSavingState = isSavingState
                )
            },
            onAddNewShareholder = {
                if (!isSaving) {
                    // A null item opens an empty add form, and nothing opens while a save is
                    // running.
                    openSheet(
                        editingItem = editingItemState,
                        sheetOpenedByTour = sheetOpenedByTourState,
                        isSheetRendered = isSheetRenderedState,
                        isSheetVisible = isSheetVisibleState,
                        item = null
                    )
                }
            },
            onEditShareholder = { item ->
                onEditShareholder(
                    isSavingState, editingItemState, sheetOpenedByTourState, isSheetRenderedState, isSheetVisibleState, item
                )
            },
            onItemAction = { item ->
                onShareholderAction(viewModel, isSavingState, item)
            }
        )

        // This callback is the only place that sets isSheetRendered back to false, and the tour
        // step waits on that. It also drops the edited item and the tour marker.
        AinoModalBottomSheet(
            isVisible = isSheetVisibleState.value,
            onDismissRequest = {
                isSheetVisibleState.value = false
                isSheetRenderedState.value = false
                sheetOpenedByTourState.value = false
                editingItemState.value = null
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // No dismiss action is passed here. The overload reads it from
            // LocalShareholderSheetDismiss, which the local AinoModalBottomSheet adapter provides.
            ShareholderSheetContent(
                guidedTour = guidedTour,
                guidedTourSteps = guidedTourSteps,
                canSaveShareholders = canSaveShareholders,
                viewModel = viewModel,
                mySnackBar = mySnackBar,
                duplicateMessage = duplicateMessage,
                editingItemState = editingItemState
            )
        }
    }
}

/**
 * The title bar holds the total badge and the save button; both are tour targets, Total and Save.
 */
@Composable
private fun ShareholderTopBar(
    onBackClick: () -> Unit,
    totalText: String,
    badgeContainerColor: Color,
    badgeContentColor: Color,
    onSubmitClick: () -> Unit,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
) {
    AppBar(
        title = stringResource(TextKey.shareholders),
        showBackButton = true,
        onBackClick = onBackClick,
        actions = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                ShareholderTotalBadge(
                    text = totalText,
                    containerColor = badgeContainerColor,
                    contentColor = badgeContentColor,
                    modifier = Modifier.guidedTourTarget(ShareholderTourTarget.Total.key),
                )
                // While isSaving is true the save button shows its loading state. It is enabled
                // only when canSaveShareholders is true: permission, a loaded list, no loader and
                // no save running.
                AppBarButton(
                    icon = PhosphorIcons.Bold.Check,
                    onClick = onSubmitClick,
                    iconSize = 18.dp,
                    enabled = canSaveShareholders,
                    loading = isSaving,
                    modifier = Modifier.guidedTourTarget(ShareholderTourTarget.Save.key),
                )
            }
        },
    )
}

@Composable
private fun ShareholderAddButton(
    isScrollingUp: Boolean,
    shareholders: List<ShareholderUiItem>,
    onAddClick: () -> Unit,
) {
    // The list's emptiness is passed to the button as isEmpty, and the tour points at it as the
    // Add step.
    AddFloatingButton(
        text = stringResource(TextKey.add_shareholder),
        isScrollingUp = isScrollingUp,
        isEmpty = shareholders.isEmpty(),
        onClick = { onAddClick() },
        modifier = Modifier.guidedTourTarget(ShareholderTourTarget.Add.key),
    )
}

/**
 * Rows are keyed by contactId, which upsertShareholder keeps from repeating by rejecting a contact
 * that is already present.
 */
private fun contactKey(item: ShareholderUiItem) = item.contactId

/**
 * The per-row lambdas are remembered on the callback and the item, so a row gets new lambdas only
 * when one of those changes.
 */
@Composable
private fun ReorderableCollectionItemScope.ShareholderRow(
    onRemoveClick: (ShareholderUiItem) -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    item: ShareholderUiItem,
) {
    ShareholderListItem(
        item = item,
        onRemoveClick = remember(onRemoveClick, item) { { onRemoveClick(item) } },
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
    )
}

@Composable
private fun shareholderContentTable(
    lazyListState: LazyListState,
    shareholderList: LazyPagingItems<ShareholderUiItem>,
    onRefresh: () -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    paddingValues: PaddingValues
): Unit {
    // The Scaffold's padding is applied here, so the table starts below the top bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentAlignment = Alignment.TopStart
    ) {
        // Row key lambda, remembered so the table keeps the same instance across recompositions
        val itemKey = remember {
            { item: ShareholderUiItem -> shareholderRowKey(item) }
        }

        // Table's refresh action reloads from the view model through onRefresh.
        Table(
            emptyText = stringResource(TextKey.no_shareholder_recorded),
            itemList = shareholderList,
            listState = lazyListState,
            viewType = ListViewType.LIST,
            itemKey = itemKey,
            onDragEnd = onRefresh,
            onRefresh = onRefresh,
            itemContent = { item ->
                shareholderContentRow(onRemoveClick, onItemClick, this, item)
            }
        )
    }
}

@Composable
private fun showShareholderContent(
    shareholders: List<ShareholderUiItem>,
    isLoading: Boolean,
    error: Throwable?,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
    totalPercent: Decimal,
    onRefresh: () -> Unit,
    onBackClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit
): Unit {
    ShareholderContent(
        shareholders = shareholders,
        isLoading = isLoading,
        error = error,
        isSaving = isSaving,
        canSaveShareholders = canSaveShareholders,
        totalPercent = totalPercent,
        onRefresh = onRefresh,
        onBackClick = onBackClick,
        onSubmitClick = onSubmitClick,
        onAddClick = onAddClick,
        onItemClick = onItemClick,
        onRemoveClick = onRemoveClick
    )
}

/**
 * A row shows the contact's display name, which is built from the name and the accounting code,
 * the share badge and a remove button.
 */
@Composable
private fun ColumnScope.ShareholderListItemContent(
    item: ShareholderUiItem,
    onRemoveClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = contactDisplayName(item.name, item.accountingCode),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )

        // Every row badge uses the olive colours, because a single share is never checked against
        // 100.
        ShareholderTotalBadge(
            text = stringResource(TextKey.percent_value, formatDecimal(item.percent)),
            containerColor = LocalColorScheme.current.oliveGreenContainer,
            contentColor = LocalColorScheme.current.onOliveGreenContainer,
        )

        SquareIconButton(
            icon = PhosphorIcons.Bold.X,
            onClick = onRemoveClick,
            iconSize = 18.dp,
            iconTint = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * A second confirm button for the form: its percent is a Double and its onSubmit returns nothing.
 * All checking is done in handleSubmit.
 */
@Composable
private fun ShareholderFormSubmitButton(
    canSubmit: Boolean,
    percentField: FieldStates,
    selectedContactId: MutableState<Long?>,
    shareholderContactRequired: String,
    shareholderPercentError: String,
    onSubmit: (Long, String, Long, Double) -> Unit,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long?>,
    onDismiss: () -> Unit,
    contactError: MutableState<String>,
) {
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        onClick = {
            handleSubmit(
                canSubmit = canSubmit,
                selectedContactId = selectedContactId,
                contactError = contactError,
                shareholderContactRequired = shareholderContactRequired,
                percentField = percentField,
                shareholderPercentError = shareholderPercentError,
                onSubmit = onSubmit,
                selectedContactName = selectedContactName,
                selectedContactAccountingCode = selectedContactAccountingCode,
                onDismiss = onDismiss,
            )
        },
        enabled = canSubmit,
    )
}

/**
 * Same steps as shareholderFormSheetContactSelected, except that the accounting code is stored in
 * a nullable holder. code and necessityEnable are not read.
 */
private fun onContactSelected(
    selectedContactId: MutableState<Long?>,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long?>,
    contactError: MutableState<String>,
    id: Long,
    name: String,
    code: String,
    payload: Any?,
    necessityEnable: Boolean,
) {
    val item = payload as? ContactItemResponse
    selectedContactId.value = id
    selectedContactName.value = name
    selectedContactAccountingCode.value = item?.accountingCode ?: 0L
    contactError.value = ""
}

/**
 * Empties the percent text and clears its error in one step.
 */
private fun onPercentCleared(
    percentField: FieldStates,
    it: TextFieldValue,
) {
    percentField.textField.value = it.copy(text = "")
    percentField.error.value = ""
}

// Values above 100 are ignored.
private fun onPercentChanged(
    percentField: FieldStates,
    value: TextFieldValue
) {
    // textToDecimal's result is compared directly. Example: "250" is over 100, so the field keeps
    // its previous text; "75" is accepted, and an existing error is cleared.
    val candidate = value.text.textToDecimal()
    if (candidate <= Decimal.of(100)) {
        percentField.textField.value = value
        if (percentField.error.value.isNotBlank()) percentField.error.value = ""
    }
}

@Composable
private fun ShareholderTotalBadgeContent(
    text: String,
    contentColor: Color
) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
        color = contentColor,
        fontSize = 14.sp
    )
}

// Adapters: the pieces above call one another and the settled components under other names and
// shapes; each form below hands on to the one that does the job.

@Composable
private fun errorMessage(error: ErrorResponse): String = error.errorResponseMessage()

/**
 * An extension on a nullable ErrorResponse, so a null error is passed straight through to
 * handleErrorResponse.
 */
private fun handleErrorResponse(
    error: ErrorResponse?,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    message: String,
) = error.handleErrorResponse(screenHelper, mainNavController, mySnackBar, message)

/**
 * The back path on this screen goes through the handler's handleBackNavigation.
 */
private fun UnsavedChangesHandlerState.onNavigateBack() = handleBackNavigation()

@Composable
private fun <T : Any> List<T>.rememberBalanceRowPagingItems(isLoading: Boolean, error: Throwable?): LazyPagingItems<T> =
    balanceRowPagingItems(this, isLoading, error)

/**
 * Returns null for text that toDecimalOrNull cannot read; every percent check in the form treats
 * that as invalid.
 */
private fun String.toAinoDecimal(): Decimal? = toDecimalOrNull()

private val Decimal.natural: Double get() = toDouble()

/**
 * Forwards the screen-level tour host, passing the main keys as handled keys and the step callback
 * as prepareTarget.
 */
@Composable
private fun GuidedTourHost(
    state: GuidedTourState,
    steps: List<GuidedTourStep>,
    mainTargetKeys: Set<String>,
    onStepEntered: suspend (String) -> Unit,
    content: @Composable () -> Unit,
) = GuidedTourHost(state = state, steps = steps, handledTargetKeys = mainTargetKeys, prepareTarget = onStepEntered, content = content)

// Opens the add/edit sheet for item (null: a new shareholder); byTour marks a sheet the tour opened.
private fun openAddSheet(
    editingItem: MutableState<ShareholderUiItem?>,
    openedByTour: MutableState<Boolean>,
    isSheetRendered: MutableState<Boolean>,
    isSheetVisible: MutableState<Boolean>,
    item: ShareholderUiItem?,
    byTour: Boolean,
) {
    // All four flags are set together, so the sheet becomes visible with its item and its tour
    // marker already in place.
    editingItem.value = item
    openedByTour.value = byTour
    isSheetRendered.value = true
    isSheetVisible.value = true
}

/**
 * The sheet opened by the user: byTour is false, so the end of the tour never closes it.
 */
private fun openSheet(
    editingItem: MutableState<ShareholderUiItem?>,
    sheetOpenedByTour: MutableState<Boolean>,
    isSheetRendered: MutableState<Boolean>,
    isSheetVisible: MutableState<Boolean>,
    item: ShareholderUiItem?,
) = openAddSheet(editingItem, sheetOpenedByTour, isSheetRendered, isSheetVisible, item, false)

/**
 * The edit form opens with the chosen item; nothing happens while a save is running.
 */
private fun onEditShareholder(
    isSaving: MutableState<Boolean>,
    editingItem: MutableState<ShareholderUiItem?>,
    sheetOpenedByTour: MutableState<Boolean>,
    isSheetRendered: MutableState<Boolean>,
    isSheetVisible: MutableState<Boolean>,
    item: ShareholderUiItem,
) {
    if (!isSaving.value) openSheet(editingItem, sheetOpenedByTour, isSheetRendered, isSheetVisible, item)
}

/**
 * Removes the entry by contactId; nothing happens while a save is running.
 */
private fun onShareholderAction(viewModel: ShareholderViewModel, isSaving: MutableState<Boolean>, item: ShareholderUiItem) {
    if (!isSaving.value) viewModel.removeShareholder(item.contactId)
}

// Back closes an open sheet first, then leaves through the unsaved-changes check.
private fun onSheetDismissRequest(
    closeSheet: () -> Unit,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    isSheetVisible: MutableState<Boolean>,
) {
    if (isSheetVisible.value) closeSheet() else unsavedChangesHandler.handleBackNavigation()
}

// Saves only when the shares add up to 100% (and there is at least one).
private fun onSubmitShareholders(
    canSubmitShareholders: Boolean,
    mySnackBar: StackedSnakbarHostState,
    percentTotalError: String,
    viewModel: ShareholderViewModel,
    totalPercentState: ComposeState<Decimal>,
    shareholdersState: ComposeState<List<ShareholderUiItem>>,
    isSavingState: MutableState<Boolean>,
) {
    // Repeats the button's own guard, so a click that arrives during a save or before loading
    // finishes does nothing.
    if (!canSubmitShareholders || isSavingState.value) return
    // An empty list skips the total check and goes straight to submitChanges. Example: shares of
    // 60 and 30 total 90, so the error snackbar appears and nothing is saved; 99.995 is within
    // 0.01 of 100 and saves.
    if (shareholdersState.value.isNotEmpty() && !totalPercentState.value.isApproximatelyHundred()) {
        mySnackBar.showErrorSnackbar(percentTotalError, duration = StackedSnackbarDuration.Short)
        return
    }
    viewModel.submitChanges()
}

/**
 * The names shift here: showInitialLoader becomes effectiveLoading, and the full save condition
 * becomes canSubmitShareholders for the top bar. The bare permission becomes canSaveShareholders
 * for the sheet's confirm button. The list is wrapped with rememberUpdatedState so that the submit
 * handler reads the latest list.
 */
@Composable
private fun ShareholderScreenContent(
    showInitialLoader: Boolean,
    canSaveShareholders: Boolean,
    viewModel: ShareholderViewModel,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    mySnackBar: StackedSnakbarHostState,
    totalPercent: ComposeState<Decimal>,
    shareholders: List<ShareholderUiItem>,
    totalMustBeHundred: String,
    loadError: MutableState<Throwable?>,
    isSaving: MutableState<Boolean>,
    closeSheet: () -> Unit,
    isSheetVisible: MutableState<Boolean>,
    editingItem: MutableState<ShareholderUiItem?>,
    openedByTour: MutableState<Boolean>,
    isSheetRendered: MutableState<Boolean>,
    guidedTour: GuidedTourState,
    guidedTourSteps: List<GuidedTourStep>,
    canManageShareholders: Boolean,
    alreadyAddedMessage: String,
) = ShareholderScreenBody(
    effectiveLoading = showInitialLoader,
    canSubmitShareholders = canSaveShareholders,
    canSaveShareholders = canManageShareholders,
    shareholdersState = rememberUpdatedState(shareholders),
    totalPercentState = totalPercent,
    loadErrorState = loadError,
    editingItemState = editingItem,
    sheetOpenedByTourState = openedByTour,
    isSavingState = isSaving,
    isSheetVisibleState = isSheetVisible,
    isSheetRenderedState = isSheetRendered,
    viewModel = viewModel,
    unsavedChangesHandler = unsavedChangesHandler,
    mySnackBar = mySnackBar,
    duplicateMessage = alreadyAddedMessage,
    percentTotalError = totalMustBeHundred,
    guidedTour = guidedTour,
    guidedTourSteps = guidedTourSteps,
    closeSheet = closeSheet,
)

/**
 * Maps ShareholderScreenBody's names onto the layout overload. Retry becomes refresh, the dismiss
 * request becomes the back click, and the item action becomes removal.
 */
@Composable
private fun ShareholderContent(
    totalPercent: Decimal,
    shareholders: List<ShareholderUiItem>,
    effectiveLoading: Boolean,
    loadError: Throwable?,
    isSaving: Boolean,
    canSubmitShareholders: Boolean,
    onRetryLoad: () -> Unit,
    onSheetDismissRequest: () -> Unit,
    onSubmitShareholders: () -> Unit,
    onAddNewShareholder: () -> Unit,
    onEditShareholder: (ShareholderUiItem) -> Unit,
    onItemAction: (ShareholderUiItem) -> Unit,
) = ShareholderContent(
    shareholders = shareholders,
    isLoading = effectiveLoading,
    error = loadError,
    isSaving = isSaving,
    canSaveShareholders = canSubmitShareholders,
    totalPercent = totalPercent,
    onRefresh = onRetryLoad,
    onBackClick = onSheetDismissRequest,
    onSubmitClick = onSubmitShareholders,
    onAddClick = onAddNewShareholder,
    onItemClick = onEditShareholder,
    onRemoveClick = onItemAction,
)

/**
 * Provides the sheet's dismiss action through LocalShareholderSheetDismiss and also passes it to
 * the content directly.
 */
@Composable
private fun AinoModalBottomSheet(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    containerColor: Color,
    content: @Composable ColumnScope.(dismiss: AinoBottomSheetDismissAction) -> Unit,
) = AinoModalBottomSheet(visible = isVisible, onDismissed = onDismissRequest, containerColor = containerColor) { dismiss ->
    CompositionLocalProvider(LocalShareholderSheetDismiss provides dismiss) { content(dismiss) }
}

// The open sheet's dismiss action, for sheet content that is not handed it.
private val LocalShareholderSheetDismiss = staticCompositionLocalOf<AinoBottomSheetDismissAction?> { null }

/**
 * The default dismiss reads the composition local; checkNotNull throws IllegalStateException when
 * this is composed outside the sheet adapter above.
 */
@Composable
private fun ColumnScope.ShareholderSheetContent(
    guidedTour: GuidedTourState,
    guidedTourSteps: List<GuidedTourStep>,
    canSaveShareholders: Boolean,
    viewModel: ShareholderViewModel,
    mySnackBar: StackedSnakbarHostState,
    duplicateMessage: String,
    editingItemState: MutableState<ShareholderUiItem?>,
    dismiss: AinoBottomSheetDismissAction = checkNotNull(LocalShareholderSheetDismiss.current),
) = ShareholderSheetContent(
    editingItem = editingItemState,
    snackbarHostState = mySnackBar,
    canSaveShareholders = canSaveShareholders,
    guidedTour = guidedTour,
    guidedTourSteps = guidedTourSteps,
    viewModel = viewModel,
    duplicateMessage = duplicateMessage,
    dismiss = dismiss,
)

@Composable
private fun shareholderContentTopBar(
    onBackClick: () -> Unit,
    totalText: String,
    badgeContainerColor: Color,
    badgeContentColor: Color,
    onSubmitClick: () -> Unit,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
) = ShareholderTopBar(onBackClick, totalText, badgeContainerColor, badgeContentColor, onSubmitClick, isSaving, canSaveShareholders)

/**
 * Forwards to ShareholderAddButton.
 */
@Composable
private fun shareholderContentFab(isScrollingUp: Boolean, shareholders: List<ShareholderUiItem>, onAddClick: () -> Unit) =
    ShareholderAddButton(isScrollingUp, shareholders, onAddClick)

/**
 * Forwards the table body, together with the Scaffold padding, to shareholderContentTable.
 */
@Composable
private fun shareholderContentBody(
    lazyListState: LazyListState,
    shareholderList: LazyPagingItems<ShareholderUiItem>,
    onRefresh: () -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    paddingValues: PaddingValues,
) = shareholderContentTable(lazyListState, shareholderList, onRefresh, onRemoveClick, onItemClick, paddingValues)

@Composable
private fun shareholderListItemContent(item: ShareholderUiItem, onRemoveClick: () -> Unit, scope: ColumnScope) =
    with(scope) { ShareholderListItemContent(item, onRemoveClick) }

/**
 * The table's row key is the contact id, through contactKey.
 */
private fun shareholderRowKey(item: ShareholderUiItem) = contactKey(item)

@Composable
private fun shareholderContentRow(
    onRemoveClick: (ShareholderUiItem) -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    scope: ReorderableCollectionItemScope,
    item: ShareholderUiItem,
) = with(scope) { ShareholderRow(onRemoveClick, onItemClick, item) }

/**
 * The key of each row comes from peek, so no page is loaded just to build a key. When peek returns
 * null the key falls back to the index. An Int index never equals a Long contactId, so the two
 * cannot collide.
 */
@Composable
private fun <T : Any> Table(
    emptyText: String,
    itemList: LazyPagingItems<T>,
    listState: LazyListState,
    viewType: ListViewType,
    itemKey: (T) -> Any,
    onDragEnd: () -> Unit,
    onRefresh: () -> Unit,
    itemContent: @Composable ReorderableCollectionItemScope.(item: T) -> Unit,
) = Table(
    list = itemList,
    lazyListState = listState,
    listViewType = viewType,
    key = { index -> itemList.peek(index)?.let(itemKey) ?: index },
    onRefresh = onRefresh,
    emptyTitle = emptyText,
    listContent = itemContent,
)

/**
 * Forwards backgroundColor as ClickBox's background.
 */
@Composable
private fun ClickBox(
    modifier: Modifier,
    backgroundColor: Color,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = ClickBox(modifier = modifier, background = backgroundColor, onClick = onClick, content = content)

/**
 * Always passes showMoreButton as true, and adds a divider under the bar when showDivider is set.
 */
@Composable
private fun AppBar(
    modifier: Modifier,
    title: String,
    showDivider: Boolean,
    showNavigationIcon: Boolean,
    onBack: () -> Unit,
    moreButtons: @Composable () -> Unit,
) {
    // AppBar draws its more buttons (the form's save button) only when asked to.
    AppBar(modifier = modifier, title = title, showBackButton = showNavigationIcon, onBackClick = onBack, showMoreButton = true, moreButtons = moreButtons)
    if (showDivider) androidx.compose.material3.HorizontalDivider()
}

/**
 * The top bar's actions go into the shared AppBar's more-buttons slot, with that slot always
 * shown.
 */
@Composable
private fun AppBar(
    title: String,
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    actions: @Composable () -> Unit,
) = AppBar(title = title, showBackButton = showBackButton, onBackClick = onBackClick, showMoreButton = true, moreButtons = actions)

/**
 * Forwards loading as isLoading.
 */
@Composable
private fun AppBarButton(
    icon: ImageVector,
    onClick: () -> Unit,
    iconSize: androidx.compose.ui.unit.Dp,
    enabled: Boolean,
    loading: Boolean,
    modifier: Modifier,
) = AppBarButton(modifier = modifier, icon = icon, onClick = onClick, iconSize = iconSize, enabled = enabled, isLoading = loading)

/**
 * Forwards iconTint as tint.
 */
@Composable
private fun SquareIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    iconSize: androidx.compose.ui.unit.Dp,
    iconTint: Color,
) = SquareIconButton(icon = icon, onClick = onClick, iconSize = iconSize, tint = iconTint)

/**
 * An empty error becomes null, so no error is shown. A selection with a null id is dropped before
 * it reaches onValueSelected, and a null display text becomes an empty string. The testTag is used
 * as the dropdown's cacheKey.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    type: DropdownType,
    label: String,
    errorMessage: String,
    selectedItemId: Long?,
    selectedItemName: String,
    testTag: String,
    isEditable: Boolean,
    hasAdd: Boolean,
    prefixIcon: ImageVector,
    onValueSelected: (Long, String, String, Any?, Boolean) -> Unit,
    onValueRemoved: () -> Unit,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = prefixIcon,
    enabled = isEditable,
    errorMessage = errorMessage.ifEmpty { null },
    isShowAddButton = hasAdd,
    dropdownType = type,
    selectedItemId = selectedItemId,
    selectedItemName = selectedItemName,
    onItemSelected = { id, name, display, data, isAuto -> if (id != null) onValueSelected(id, name, display.orEmpty(), data, isAuto) },
    onRemoveSelectedItem = onValueRemoved,
    cacheKey = testTag,
)

/**
 * The error is shown only when withErrorHandling is on and the message is not empty. The IME
 * action calls onAccept with the value passed in at this composition.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    textFieldValue: TextFieldValue,
    withErrorHandling: Boolean,
    withInputElements: Boolean,
    prefixIcon: ImageVector,
    maxValue: Decimal,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    focusRequester: FocusRequester,
    errorMessage: String,
    onAccept: (TextFieldValue) -> Unit,
    onValueChanged: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = textFieldValue,
    onValueChange = onValueChanged,
    label = label,
    leadingIcon = prefixIcon,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    error = errorMessage.takeIf { withErrorHandling && it.isNotEmpty() },
    onImeAction = { onAccept(textFieldValue) },
)

// The submit button's form check: a contact and a percent in 0..100 are both required.
private fun handleSubmit(
    canSubmit: Boolean,
    selectedContactId: MutableState<Long?>,
    contactError: MutableState<String>,
    shareholderContactRequired: String,
    percentField: FieldStates,
    shareholderPercentError: String,
    onSubmit: (Long, String, Long, Double) -> Unit,
    selectedContactName: MutableState<String>,
    selectedContactAccountingCode: MutableState<Long?>,
    onDismiss: () -> Unit,
) {
    // When canSubmit is false nothing is checked and no error is set.
    if (!canSubmit) return
    // Example: "100" gives 100.0 and passes, while "100.01" is out of range and becomes null.
    val percent = percentField.textField.value.text.toAinoDecimal()?.natural?.takeIf { it in 0.0..100.0 }
    val contactId = selectedContactId.value
    if (contactId == null) contactError.value = shareholderContactRequired
    if (percent == null) percentField.error.value = shareholderPercentError
    // Both errors are set before this return, so a form missing both fields shows both messages at
    // once.
    if (contactId == null || percent == null) return
    onSubmit(contactId, selectedContactName.value, selectedContactAccountingCode.value ?: 0L, percent)
    // After a successful submit this path always closes the form, because onSubmit here returns
    // nothing.
    onDismiss()
}
