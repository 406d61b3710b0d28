/*
 * Builds the screen for creating or editing a transfer between two money sources, from loading
 * through validation to saving. OperationTransferScreen watches the view model's detail, add and
 * edit states and turns them into shared holders: loading flags, the loaded transfer and a reset
 * counter. The route wraps the view model calls in stable callbacks, and the form body holds every
 * field, fills it from a loaded transfer or resets it, and lays out two tabs of grid items. A
 * baseline snapshot, built by the same function that builds each request, is compared with the
 * current form to detect unsaved changes. Submitting validates first and then sends an add or an
 * edit request; a successful add bumps the reset counter, which clears the form and restarts the
 * source pickers.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.textToLongOrNull
import com.garvatia.aino.utils.toDateSlash
import com.garvatia.aino.utils.toDateSlashString
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.utils.localJson
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.ArrowsLeftRight
import com.adamglin.phosphoricons.duotone.Newspaper
import com.adamglin.phosphoricons.regular.Eye
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.TabOrientation
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.utils.getTimeFormat
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FrequentDescriptionTextField
import androidx.compose.ui.text.TextRange
import com.adamglin.phosphoricons.duotone.ArrowLineUpRight
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.adamglin.phosphoricons.duotone.ArrowLineDownLeft
import kotlinx.datetime.Instant
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.SelectionFilterChip
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.errorMessage as errorResponseMessage

/** How many transfers this form has saved: each save starts the source pickers anew, as a newly opened form has them. */
private val LocalTransferFormResetKey = compositionLocalOf { 0 }

private val operationTransferSnapshotSaver: Saver<MutableState<OperationTransferRequest>, String> =
    formStringSaver(
        save = { state ->
            Json.encodeToString(OperationTransferRequest.serializer(), state.value)
        },
        restore = { value ->
            mutableStateOf(Json.decodeFromString(OperationTransferRequest.serializer(), value))
        },
    )

/**
 * Screen entry: a null transferId opens an empty form for a new transfer, and a non-null one loads
 * that transfer for editing. Each view model result is handled in a DisposableEffect keyed on the
 * state object, and the outcome is passed down as MutableState holders that the route and the form
 * body read.
 */
@Composable
fun OperationTransferScreen(
    transferId: Long? = null,
    viewModel: TransferViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onExit: () -> Unit = {},
) {
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current

    // The three result holders are read during composition, so each new state value from the view
    // model recomposes this screen and re-keys the matching effect below.
    val addResponse = viewModel.addTransferData
    val editResponse = viewModel.editTransferData
    val detailResponse = viewModel.transferDetailData
    // These holders are keyed on transferId, so opening another transfer starts with fresh loading
    // flags and no loaded detail. isSaveLoading is written by both the add effect and the edit
    // effect.
    val isDetailLoading = remember(transferId) { mutableStateOf(false) }
    val isSaveLoading = remember(transferId) { mutableStateOf(false) }
    val transferDetail = remember(transferId) { mutableStateOf<OperationTransferRequest?>(null) }
    // The route sets this right before an add starts, and the add-success effect reads it: true
    // sends the user to the new transfer's view. rememberSaveable keeps it, like the reset counter
    // below, through state restoration.
    val showTransferAfterCreate = rememberSaveable(transferId) { mutableStateOf(false) }
    // Counts successful creates. The form body resets itself whenever this value is higher than
    // the count it has already handled; see handledFormResetKey there.
    val formResetKey = rememberSaveable(transferId) { mutableStateOf(0) }

    // stringResource is composable, so the snackbar texts are read here and captured by the
    // effects, whose bodies are not composable.
    val transferCreatedSuccessful = stringResource(TextKey.transfer_recorded)
    val transferUpdatedSuccessful = stringResource(TextKey.transfer_updated)
    val transferLoadFailedMessage = stringResource(TextKey.transfer_load_failed)

    // Goes back in the main navigation, or leaves through onExit when nothing is left to go back to.
    fun navigateUpOrExit() {
        if (!mainNavController.navigateUp()) {
            onExit()
        }
    }

    // Runs once on entry and clears add and edit results left in the view model before the result
    // effects below read them, so an earlier Success is not handled again here.
    remember { viewModel.clearTransferOperations() }
    // Runs once each time the screen enters composition. For a new transfer it drops any detail
    // the view model still holds and clears the local copy, so the form is not filled from an
    // earlier edit.
    LaunchedEffect(Unit) {
        if (transferId == null) {
            viewModel.clearTransferDetail()
            transferDetail.value = null
        }
    }

    // Re-runs whenever transferId changes. An id starts loading its detail, whose result arrives
    // through transferDetailData and the effect below; a null id clears the detail in the same way
    // as the effect above.
    LaunchedEffect(transferId) {
        if (transferId != null) {
            viewModel.getTransferOperationData(transferId)
        } else {
            viewModel.clearTransferDetail()
            transferDetail.value = null
        }
    }

    // Success and error states are handled once; `done` marks them as consumed.
    val detailState = detailResponse.value
    // Only the Error state yields an error response. An error that is not an ErrorThrowable, or
    // one whose errorResponse is null, falls back to an UnKnown status, so handleErrorResponse
    // gets a non-null response for every Error.
    val detailErrorResponse =
        if (detailState is State.Error) {
            (detailState.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    // errorMessage is composable, so the text is built here during composition and handed to the
    // effect. It is also an effect key, so a changed message re-runs the block, and the done flag
    // then keeps it from being handled twice.
    val detailErrorMessage = detailErrorResponse?.let { errorMessage(it) } ?: ""
    // DisposableEffect with an empty onDispose is used only to run this block after composition
    // whenever the detail state object or its message changes. Error and Success mark the state
    // object as done, so if the same object reaches this block again, for example after the screen
    // re-enters composition, nothing is shown twice.
    DisposableEffect(detailState, detailErrorMessage) {
        when (detailState) {
            is State.Empty -> {
                // Empty means no detail is requested or it was cleared: the loading flag stops and
                // the loaded transfer is dropped, so the form body's
                // LaunchedEffect(transferDetail) has nothing to apply.
                isDetailLoading.value = false
                transferDetail.value = null
            }

            is State.Error -> {
                if (!detailState.done) {
                    // The shared error handler receives the root navigation controller and the
                    // snackbar host from the composition local; the screen's own snackbar then
                    // adds a short load-failed message on top of it.
                    handleErrorResponse(
                        detailErrorResponse,
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        detailErrorMessage,
                    )
                    isDetailLoading.value = false
                    transferDetail.value = null
                    mySnackBar.showErrorSnackbar(
                        transferLoadFailedMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                    detailState.done = true
                }
            }

            is State.Loading -> {
                // While loading, the overlay shows, and in edit mode the submit button shows
                // loading and stays disabled through isDetailLoading.
                isDetailLoading.value = true
            }

            is State.Success -> {
                // The loaded request is stored only once; the form body's
                // LaunchedEffect(transferDetail) then fills the fields from it and records the
                // baseline.
                if (!detailState.done) {
                    isDetailLoading.value = false
                    transferDetail.value = detailState.data
                    detailState.done = true
                }
            }
        }
        onDispose {}
    }

    // Add results follow the same pattern as the detail results above, using the save flag in
    // place of the detail flag.
    val addState = addResponse.value
    val addErrorResponse =
        if (addState is State.Error) {
            (addState.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    val addErrorMessage = addErrorResponse?.let { errorMessage(it) } ?: ""
    DisposableEffect(addState, addErrorMessage) {
        when (addState) {
            is State.Empty -> {
                // Empty ends any save in progress, so the submit button comes back.
                isSaveLoading.value = false
            }

            is State.Error -> {
                if (!addState.done) {
                    handleErrorResponse(
                        addErrorResponse,
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        addErrorMessage,
                    )
                    isSaveLoading.value = false
                    // A failed add drops the show-after-create choice, so a later plain save does
                    // not open the transfer view.
                    showTransferAfterCreate.value = false
                    addState.done = true
                }
            }

            is State.Loading -> {
                isSaveLoading.value = true
            }

            is State.Success -> {
                if (!addState.done) {
                    // done holds the add response. When that response or its id is null, no
                    // navigation happens after the save.
                    val done = addState.data
                    isSaveLoading.value = false
                    mySnackBar.showSuccessSnackbar(
                        transferCreatedSuccessful,
                        duration = StackedSnackbarDuration.Short,
                    )
                    // Clears the view model's add and edit results once this success is handled,
                    // the same call the screen makes on entry.
                    viewModel.clearTransferOperations()
                    val newId = done?.id
                    // Incrementing the counter makes the form body reset all fields and its
                    // baseline, and through key(formResetKey) it rebuilds the grid so the source
                    // pickers start over. Example: after the first save the counter goes from 0 to
                    // 1; the body sees 1 > 0 handled and resets.
                    formResetKey.value++
                    if (showTransferAfterCreate.value && newId != null) {
                        showTransferAfterCreate.value = false
                        // The flag is cleared before navigating, so it cannot carry over into the
                        // next save. launchSingleTop avoids pushing a second copy of the same view
                        // route when that route is already on top.
                        mainNavController.navigate(Routes.TransferView(newId)) {
                            launchSingleTop = true
                        }
                    } else {
                        // A plain save, or a response without an id, leaves the user on the form,
                        // which has just been reset.
                        showTransferAfterCreate.value = false
                    }
                    addState.done = true
                }
            }
        }
        onDispose {}
    }

    val editState = editResponse.value
    val editErrorResponse =
        if (editState is State.Error) {
            (editState.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    val editErrorMessage = editErrorResponse?.let { errorMessage(it) } ?: ""
    // Edit results mirror the add handling, except that success leaves the screen instead of
    // resetting the form, and an error keeps the form as it is.
    DisposableEffect(editState, editErrorMessage) {
        when (editState) {
            is State.Empty -> {
                isSaveLoading.value = false
            }

            is State.Error -> {
                if (!editState.done) {
                    handleErrorResponse(
                        editErrorResponse,
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        editErrorMessage,
                    )
                    isSaveLoading.value = false
                    editState.done = true
                }
            }

            is State.Loading -> {
                isSaveLoading.value = true
            }

            is State.Success -> {
                if (!editState.done) {
                    isSaveLoading.value = false
                    // Results are cleared before navigating up, so the next time the form opens
                    // this success is not handled again.
                    viewModel.clearTransferOperations()
                    mySnackBar.showSuccessSnackbar(
                        transferUpdatedSuccessful,
                        duration = StackedSnackbarDuration.Short,
                    )
                    navigateUpOrExit()
                    editState.done = true
                }
            }
        }
        onDispose {}
    }

    // The holders created above are passed by reference. The route writes showTransferAfterCreate
    // and reads the current values of the others, so the effects and the form stay in step.
    OperationFormStateScope("transfer", transferId) {
        TransferFormContent(
            mainNavController = mainNavController,
            onExit = onExit,
            viewModel = viewModel,
            showTransferAfterCreate = showTransferAfterCreate,
            transferId = transferId,
            transferDetail = transferDetail,
            isSaveLoading = isSaveLoading,
            isDetailLoading = isDetailLoading,
            formResetKey = formResetKey,
        )
    }
}

/**
 * Maps the data model's source type to the picker's source type one to one. The when expression
 * has no else branch, so a new SourceType entry will not compile until it gets a branch here.
 */
private fun SourceType.toDropdownType(): DropdownSourceType =
    when (this) {
        SourceType.BANK,
        -> DropdownSourceType.BANK

        SourceType.CASH,
        -> DropdownSourceType.CASH

        SourceType.WALLET,
        -> DropdownSourceType.WALLET
    }

/**
 * Preview of the new-transfer form, built with all default arguments inside the app theme.
 */
@Preview
@Composable
private fun OperationTransferPreview() {
    AinoTheme {
        OperationTransferScreen()
    }
}

// Reads the current form state into a request; an unparsable date falls back to today.
private fun operationTransferContentBuildSnapshot(
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long?
): OperationTransferRequest {
    // The amount and both fees are parsed from the raw field text with textToDecimal. Validation
    // parses the amount the same way, so the request carries the value that was checked.
    val priceDec = amountField.textField.value.text.textToDecimal()
    val originWageDec = originWageField.textField.value.text.textToDecimal()
    val destinationWageDec = destinationWageField.textField.value.text.textToDecimal()
    val dateStr = dateField.textField.value.text
    val localDateDate = dateStr.toDateSlash(calendarType) ?: getNow().date
    // The time of day comes from the separate hour and minute holders, not from the date text, and
    // has zero seconds and nanoseconds.
    val transferTimeValue = operationTransferContentTransferTime(transferHour, transferMinute)
    // The date part and the time part are joined into one LocalDateTime. Example: a date text that
    // parses to the 5th of a month, with hour 14 and minute 30, gives that day at 14:30:00.000.
    val finalDate = LocalDateTime(
        year = localDateDate.year,
        month = localDateDate.month,
        day = localDateDate.day,
        hour = transferTimeValue.hour,
        minute = transferTimeValue.minute,
        second = transferTimeValue.second,
        nanosecond = transferTimeValue.nanosecond
    )
    // The number is trimmed before parsing, as validation also trims it, so ' 12 ' becomes 12 in
    // both places. A blank project name is stored as null. The source names and types go through
    // the private factory near the end, which turns null into an empty name and BANK.
    return OperationTransferRequest(
        id = id,
        number = numberField.textField.value.text.trim().textToLongOrNull(),
        projectId = selectedProjectId.value,
        projectName = selectedProjectName.value.ifBlank { null },
        originId = selectedOriginId.value,
        originName = selectedOriginName.value,
        originType = selectedOriginType.value,
        destinationId = selectedDestinationId.value,
        destinationName = selectedDestinationName.value,
        destinationType = selectedDestinationType.value,
        price = priceDec,
        description = descriptionField.textField.value.text,
        originReference = originReferenceField.textField.value.text,
        destinationReference = destinationReferenceField.textField.value.text,
        originWagePrice = originWageDec,
        destinationWagePrice = destinationWageDec,
        date = finalDate,
    )
}

/**
 * Records the current form as the baseline that hasFormChanges compares against. Every caller
 * passes the id that hasFormChanges uses for that mode: null for a new transfer, and for an edit
 * the loaded transfer's id or, failing that, transferId.
 */
private fun operationTransferContentUpdateBaseline(
    originalSnapshot: MutableState<OperationTransferRequest?>,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long?
) {
    originalSnapshot.value = operationTransferContentBuildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        id
    )
}

/**
 * Puts every field back to the new-transfer defaults: empty texts, no project, no sources, no
 * errors, today's date and the current hour and minute. The default-applied flags go back to
 * false, so the next automatic source pick may record a baseline again.
 */
private fun operationTransferContentResetForm(
    numberField: FieldStates,
    descriptionField: FieldStates,
    amountField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    originError: MutableState<String>,
    destinationError: MutableState<String>,
    amountError: MutableState<String>,
    dateField: FieldStates,
    today: String,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationType: MutableState<SourceType?>,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    originDefaultApplied: MutableState<Boolean>,
    destinationDefaultApplied: MutableState<Boolean>,
    keepTypes: Boolean = false
) {
    numberField.clearField()
    descriptionField.clearField()
    amountField.clearField()
    originReferenceField.clearField()
    destinationReferenceField.clearField()
    originWageField.clearField()
    destinationWageField.clearField()
    selectedProjectId.value = null
    selectedProjectName.value = ""
    selectedOriginId.value = null
    selectedOriginName.value = ""
    selectedDestinationId.value = null
    selectedDestinationName.value = ""
    originError.value = ""
    destinationError.value = ""
    amountError.value = ""
    // today is the caller's date text, already formatted with toDateSlashString for the form's
    // calendar.
    dateField.updateText(today)
    // Hour and minute are both taken from one getNow() call, so they belong to the same moment.
    val defaultTime = getNow().time
    transferHour.value = defaultTime.hour
    transferMinute.value = defaultTime.minute
    originDefaultApplied.value = false
    destinationDefaultApplied.value = false
    // keepTypes leaves both source types as they are. By default both go back to BANK, the same
    // start value the state holders use.
    if (!keepTypes) {
        selectedOriginType.value = SourceType.BANK
        selectedDestinationType.value = SourceType.BANK
    }
}

/**
 * Resets the form and then snapshots it, so a freshly reset new form reports no unsaved changes.
 * The order matters: a baseline taken before the reset would hold the old values, and the empty
 * form would count as changed.
 */
private fun operationTransferContentResetFormToDefaults(
    numberField: FieldStates,
    descriptionField: FieldStates,
    amountField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    originError: MutableState<String>,
    destinationError: MutableState<String>,
    amountError: MutableState<String>,
    dateField: FieldStates,
    today: String,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationType: MutableState<SourceType?>,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    originDefaultApplied: MutableState<Boolean>,
    destinationDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    calendarType: CalendarType,
    keepTypes: Boolean = false
) {
    operationTransferContentResetForm(
        numberField,
        descriptionField,
        amountField,
        originReferenceField,
        destinationReferenceField,
        originWageField,
        destinationWageField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedDestinationId,
        selectedDestinationName,
        originError,
        destinationError,
        amountError,
        dateField,
        today,
        selectedOriginType,
        selectedDestinationType,
        transferHour,
        transferMinute,
        originDefaultApplied,
        destinationDefaultApplied,
        keepTypes
    )
    // The id is null because this path serves only new transfers; its one caller returns early in
    // edit mode.
    operationTransferContentUpdateBaseline(
        originalSnapshot,
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        null
    )
}

/**
 * Copies a loaded transfer into the form state for editing. It leaves the error holders and the
 * selected tab untouched.
 */
private fun operationTransferContentPopulateForm(
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    amountField: FieldStates,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    originDefaultApplied: MutableState<Boolean>,
    destinationDefaultApplied: MutableState<Boolean>,
    transfer: OperationTransferRequest
) {
    // Only positive numbers are shown; anything else leaves the field empty.
    numberField.updateText(transfer.number?.takeIf { it > 0L }?.toString().orEmpty())
    selectedProjectId.value = transfer.projectId
    selectedProjectName.value = transfer.projectName ?: ""

    selectedOriginType.value = transfer.originType
    selectedOriginId.value = transfer.originId
    // The shown source name joins the stored name and its accounting code through
    // sourceDisplayName. The snapshot later stores this joined text as the name on both the
    // baseline side and the current side, so the two still compare equal.
    selectedOriginName.value = sourceDisplayName(transfer.originName, transfer.originAccountingCode)
    selectedDestinationType.value = transfer.destinationType
    selectedDestinationId.value = transfer.destinationId
    selectedDestinationName.value = sourceDisplayName(transfer.destinationName, transfer.destinationAccountingCode)

    // Money values are written back as text with formatDecimal, so they go through the same
    // textToDecimal parse as typed input when a snapshot is built.
    amountField.updateText(transfer.price.formatDecimal())
    descriptionField.updateText(transfer.description)
    originReferenceField.updateText(transfer.originReference)
    destinationReferenceField.updateText(transfer.destinationReference)

    originWageField.updateText(transfer.originWagePrice.formatDecimal())
    destinationWageField.updateText(transfer.destinationWagePrice.formatDecimal())

    // Only the date goes into the date text. The time of day goes into the hour and minute
    // holders, and any seconds of the stored date are dropped there.
    dateField.updateText(transfer.date.date.toDateSlashString(calendarType))
    transferHour.value = transfer.date.time.hour
    transferMinute.value = transfer.date.time.minute

    // Both flags are set so the pickers' automatic default picks cannot replace the baseline of a
    // loaded transfer; the isEdit checks in the pick callbacks guard the same case.
    originDefaultApplied.value = true
    destinationDefaultApplied.value = true
}

/**
 * Checks the fields in a fixed order and stops at the first failure. It writes the message into
 * that field's error and switches selectedMainTab to the tab that holds the field: 0 for number
 * and date, 1 for amount, origin and destination. Errors of the fields checked before the failing
 * one are cleared; later errors keep whatever they held.
 */
private fun operationTransferContentValidateForm(
    numberField: FieldStates,
    pleaseEnterValidValueString: String,
    dateField: FieldStates,
    calendarType: CalendarType,
    pleaseEnterDateString: String,
    amountField: FieldStates,
    amountError: MutableState<String>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String>,
    pleaseSelectDestinationString: String,
    selectedMainTab: MutableState<Int>
): Boolean {
    // Examples: '7' and '99999999' pass, while '0' and '100000000' fail with the valid-value
    // message and move focus to the number field.
    val numberTokenStr = numberField.textField.value.text.trim()
    val parsedNumber = numberTokenStr.textToLongOrNull()
    // An entered number must lie in 1 until 100,000,000; an empty field is allowed.
    if (parsedNumber != null && (parsedNumber < 1L || parsedNumber >= 100_000_000L)) {
        selectedMainTab.value = 0
        numberField.error.value = pleaseEnterValidValueString
        numberField.focusRequester.requestFocus()
        return false
    } else {
        numberField.error.value = ""
    }
    val dateStr = dateField.textField.value.text.trim()
    // The date must be non-blank and must parse in the form's calendar; on failure the date field
    // gets focus.
    if (dateStr.isNotEmpty() && dateStr.toDateSlash(calendarType) != null) {
        dateField.error.value = ""
    } else {
        selectedMainTab.value = 0
        dateField.error.value = pleaseEnterDateString
        dateField.focusRequester.requestFocus()
        return false
    }
    // The amount must parse to more than zero, so 0 and negative values are rejected. The amount
    // uses its own error holder, not the field's error, and gets no focus request.
    if (amountField.textField.value.text.textToDecimal() <= Decimal.ZERO) {
        selectedMainTab.value = 1
        amountError.value = pleaseEnterAmountString
        return false
    } else {
        amountError.value = ""
    }
    val originId = selectedOriginId.value
    // Origin and destination are checked by selected id only; a name without an id does not count
    // as selected.
    if (originId == null) {
        selectedMainTab.value = 1
        originError.value = pleaseSelectOriginString
        return false
    } else {
        originError.value = ""
    }
    val destinationId = selectedDestinationId.value
    if (destinationId == null) {
        selectedMainTab.value = 1
        destinationError.value = pleaseSelectDestinationString
        return false
    } else {
        destinationError.value = ""
    }
    // Origin and destination must differ.
    if (originId == destinationId) {
        // Example: origin id 5 and destination id 5 fail here. The destination gets the
        // select-a-source message, and the origin error stays clear.
        selectedMainTab.value = 1
        destinationError.value = pleaseSelectDestinationString
        return false
    }
    return true
}

// New transfers are sent without an id; a missing origin or destination becomes 0.
private fun operationTransferContentBuildAddRequest(
    transferId: Long?,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>
): OperationTransferRequest {
    // Builds the same snapshot the baseline uses, then overrides three values through the private
    // copy helper. The transferId argument reaches the snapshot only to be overwritten by that
    // copy.
    return operationTransferContentBuildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        transferId
    ).copy(
        id = null,
        originId = (selectedOriginId.value ?: 0L),
        destinationId = (selectedDestinationId.value ?: 0L)
    )
}

/**
 * Works like the add request, but keeps the given id as the request's transferId. submitForm calls
 * it only after validation, so both source ids are already set and the 0 fallback is not reached
 * from there.
 */
private fun operationTransferContentBuildEditRequest(
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long
): OperationTransferRequest {
    return operationTransferContentBuildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        id
    ).copy(
        id = id,
        originId = (selectedOriginId.value ?: 0L),
        destinationId = (selectedDestinationId.value ?: 0L)
    )
}

/**
 * Shared by the primary check button and the save-and-show menu item; show tells which one was
 * used. The steps run in order: the canSubmit gate, then validation (which may switch tabs and set
 * errors), then the edit or add callback. Nothing is sent when any step fails.
 */
private fun submitForm(
    canSubmit: Boolean,
    isEdit: Boolean,
    initialTransfer: OperationTransferRequest?,
    transferId: Long?,
    onUpdate: (OperationTransferRequest) -> Unit,
    onSubmit: (OperationTransferRequest, Boolean) -> Unit,
    numberField: FieldStates,
    pleaseEnterValidValueString: String,
    dateField: FieldStates,
    calendarType: CalendarType,
    pleaseEnterDateString: String,
    amountField: FieldStates,
    amountError: MutableState<String>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String>,
    pleaseSelectDestinationString: String,
    selectedMainTab: MutableState<Int>,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    show: Boolean = false,
) {
    if (!canSubmit) return
    if (!validateForm(
            numberField,
            pleaseEnterValidValueString,
            dateField,
            calendarType,
            pleaseEnterDateString,
            amountField,
            amountError,
            pleaseEnterAmountString,
            selectedOriginId,
            originError,
            pleaseSelectOriginString,
            selectedDestinationId,
            destinationError,
            pleaseSelectDestinationString,
            selectedMainTab,
        )
    ) return
    // In edit mode the id comes from the loaded transfer, otherwise from the screen's transferId;
    // with neither, the click does nothing.
    if (isEdit) {
        val id = initialTransfer?.transferId ?: transferId
        if (id != null) {
            onUpdate(
                buildEditRequest(
                    amountField,
                    originWageField,
                    destinationWageField,
                    dateField,
                    calendarType,
                    numberField,
                    selectedProjectId,
                    selectedProjectName,
                    selectedOriginId,
                    selectedOriginName,
                    selectedOriginType,
                    selectedDestinationId,
                    selectedDestinationName,
                    selectedDestinationType,
                    descriptionField,
                    originReferenceField,
                    destinationReferenceField,
                    transferHour,
                    transferMinute,
                    id,
                )
            )
        }
    } else {
        // onSubmit is the route's add callback; show travels with the request so the route can
        // store it before the add starts.
        onSubmit(
            buildAddRequest(
                transferId,
                amountField,
                originWageField,
                destinationWageField,
                dateField,
                calendarType,
                numberField,
                selectedProjectId,
                selectedProjectName,
                selectedOriginId,
                selectedOriginName,
                selectedOriginType,
                selectedDestinationId,
                selectedDestinationName,
                selectedDestinationType,
                descriptionField,
                originReferenceField,
                destinationReferenceField,
                transferHour,
                transferMinute,
            ),
            show
        )
    }
}

// Compares the current form state with the saved baseline; no baseline means no changes.
private fun hasFormChanges(
    originalSnapshot: MutableState<OperationTransferRequest?>,
    isEdit: Boolean,
    initialTransfer: OperationTransferRequest?,
    transferId: Long?,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
): Boolean {
    val baseline = originalSnapshot.value ?: return false
    // The current side is built with the same id rule as the baseline for each mode, so equality
    // depends only on the field values. Example: editing transfer 8 puts id 8 on both sides, and a
    // new form puts null on both.
    val current = buildSnapshot(
        amountField,
        originWageField,
        destinationWageField,
        dateField,
        calendarType,
        numberField,
        selectedProjectId,
        selectedProjectName,
        selectedOriginId,
        selectedOriginName,
        selectedOriginType,
        selectedDestinationId,
        selectedDestinationName,
        selectedDestinationType,
        descriptionField,
        originReferenceField,
        destinationReferenceField,
        transferHour,
        transferMinute,
        if (isEdit) initialTransfer?.transferId ?: transferId else null,
    )
    return current != baseline
}

/**
 * Connects the view model to the form body: it creates stable callbacks, reads the shared holders'
 * current values and picks the platform. Edit mode is simply transferId != null.
 */
@Composable
internal fun OperationTransferScreenRoute(
    mainNavController: NavHostController,
    onExit: () -> Unit,
    viewModel: TransferViewModel,
    showTransferAfterCreate: MutableState<Boolean>,
    transferId: Long?,
    transferDetail: MutableState<OperationTransferRequest?>,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    formResetKey: MutableState<Int>,
) {
    // remember with the inputs as keys keeps the same lambda instance across recompositions, so
    // the form body and the unsaved-changes handler do not get a new callback each time.
    val onNavigateUp = remember(mainNavController, onExit) {
        { navigateUpOrExit(mainNavController, onExit) }
    }
    // The choice is stored before addTransfer is called, so the add-success effect can read it
    // when the result arrives.
    val onSubmitClick = remember(showTransferAfterCreate, viewModel) {
        { transfer: OperationTransferRequest, showTransferAfterSuccess: Boolean ->
            showTransferAfterCreate.value = showTransferAfterSuccess
            viewModel.addTransfer(transfer)
        }
    }
    val onEditSubmitClick = remember(viewModel) {
        { transfer: OperationTransferRequest ->
            viewModel.editTransfer(transfer)
        }
    }
    // The arguments are positional and must follow the body's parameter order: navigate-up, add,
    // edit, isEdit, id, detail, the two loading flags, the reset counter and the platform.
    OperationTransferContent(
        onNavigateUp,
        onSubmitClick,
        onEditSubmitClick,
        transferId != null,
        transferId,
        transferDetail.value,
        isSaveLoading.value,
        isDetailLoading.value,
        formResetKey.value,
        getPlatform(),
    )
}

/**
 * The app bar part of the form: a title chosen by mode, a back button that goes through the
 * unsaved-changes handler, and the submit button. Both submit paths call submitForm with the same
 * arguments except show.
 */
@Composable
private fun OperationTransferContent(
    isEdit: Boolean,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    onUpdate: (OperationTransferRequest) -> Unit,
    onSubmit: (OperationTransferRequest, Boolean) -> Unit,
    canSubmit: Boolean,
    numberField: FieldStates,
    selectedMainTab: MutableState<Int>,
    pleaseEnterValidValueString: String,
    dateField: FieldStates,
    calendarType: CalendarType,
    pleaseEnterDateString: String,
    amountField: FieldStates,
    amountError: MutableState<String>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String>,
    pleaseSelectDestinationString: String,
    initialTransfer: OperationTransferRequest?,
    transferId: Long?,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedOriginName: MutableState<String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    unsavedChangesHandler: UnsavedChangesHandlerState
) {
    val appBarTitle = if (isEdit) stringResource(TextKey.edit_transfer) else stringResource(TextKey.new_transfer)
    // In edit mode the button also shows loading while the transfer itself is loading, so an edit
    // is not sent while that load is still running.
    val isSubmitLoading = isSaveLoading || (isEdit && isDetailLoading)
    
    // Only a new transfer gets the extra save-and-show item. An edit always leaves the screen on
    // success, so its menu list is empty.
    val submitMenuItems = if (isEdit) emptyList()
        else listOf(
            PopUpMenuItem(
                1, PopUpItem.SAVE_AND_SHOW, stringResource(TextKey.submit_and_display), PhosphorIcons.Regular.Eye, MaterialTheme.colorScheme.onSurface, MaterialTheme.colorScheme.onSurface, onClick = {
                    submitForm(
                        canSubmit, isEdit, initialTransfer, transferId, onUpdate, onSubmit, numberField,
                        pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString,
                        amountField, amountError, pleaseEnterAmountString, selectedOriginId, originError,
                        pleaseSelectOriginString, selectedDestinationId, destinationError,
                        pleaseSelectDestinationString, selectedMainTab, originWageField, destinationWageField,
                        selectedProjectId, selectedProjectName, selectedOriginName, selectedOriginType,
                        selectedDestinationName, selectedDestinationType, descriptionField,
                        originReferenceField, destinationReferenceField,
                        transferHour, transferMinute,
                        show = true
                    )
                }
            )
        )

    // The button is enabled when nothing is loading and canSubmit holds, or in edit mode whenever
    // nothing is loading. submitForm checks canSubmit again in either case.
    AppBar(
        title = appBarTitle,
        canBack = true,
        onBackClick = { unsavedChangesHandler.handleBackNavigation() },
        onTrailingContent = {
            SubmitDropdownButton(
                menuItems = submitMenuItems,
                onPrimaryClick = {
                    submitForm(
                        canSubmit, isEdit, initialTransfer, transferId, onUpdate, onSubmit, numberField,
                        pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString,
                        amountField, amountError, pleaseEnterAmountString, selectedOriginId, originError,
                        pleaseSelectOriginString, selectedDestinationId, destinationError,
                        pleaseSelectDestinationString, selectedMainTab, originWageField, destinationWageField,
                        selectedProjectId, selectedProjectName, selectedOriginName, selectedOriginType,
                        selectedDestinationName, selectedDestinationType, descriptionField,
                        originReferenceField, destinationReferenceField,
                        transferHour, transferMinute,
                        show = false
                    )
                },
                isLoading = isSubmitLoading,
                enabled = !isSubmitLoading && (canSubmit || isEdit)
            )
        }
    )
}

/**
 * Two tabs: index 0 holds the transfer's own details and index 1 holds the amount and the sources.
 * These indexes must match the ones validation and the grid use.
 */
@Composable
private fun OperationTransferTabs(
    isLandscapeOrientation: Boolean,
    selectedMainTab: MutableState<Int>
) {
    // The list is rebuilt on every composition from string resources.
    val tabItems = mutableListOf(
        TabItem(
            title = stringResource(TextKey.profile),
            imageVector = PhosphorIcons.Duotone.Newspaper,
        ),
        TabItem(
            title = stringResource(TextKey.transfer),
            imageVector = PhosphorIcons.Duotone.ArrowsLeftRight,
        )
    )

    // Landscape gets vertical tabs with vertical padding inside the side column; portrait gets a
    // horizontal bar above the grid with no vertical padding.
    MyTab(
        modifier = Modifier.padding(horizontal = 15.dp, vertical = if(isLandscapeOrientation) 10.dp else 0.dp),
        selectedTabIndex = selectedMainTab.value,
        tabs = tabItems,
        orientation = if (isLandscapeOrientation) {
            TabOrientation.Vertical
        } else {
            TabOrientation.HorizontalNavigationBar
        },
        onTabSelected = { index -> selectedMainTab.value = index }
    )
}

private fun clearNumberField(numberField: FieldStates, it: TextFieldValue) {
    numberField.textField.value = it.copy(text = "")
    numberField.error.value = ""
}

private fun updateNumberField(numberField: FieldStates, value: TextFieldValue) {
    numberField.textField.value = value
    numberField.error.value = ""
}

/**
 * Handles a project pick. The picked name and id are stored first, so the snapshots below already
 * include them. For an automatic pick on a new transfer, the baseline moves along only if the form
 * otherwise still equals it, so an untouched form keeps reporting no changes.
 */
private fun operationTransferContentProjectSelected(
    selectedProjectName: androidx.compose.runtime.MutableState<String>,
    selectedProjectId: androidx.compose.runtime.MutableState<Long?>,
    isEdit: Boolean,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedOriginId: androidx.compose.runtime.MutableState<Long?>,
    selectedOriginName: androidx.compose.runtime.MutableState<String>,
    selectedOriginType: androidx.compose.runtime.MutableState<SourceType?>,
    selectedDestinationId: androidx.compose.runtime.MutableState<Long?>,
    selectedDestinationName: androidx.compose.runtime.MutableState<String>,
    selectedDestinationType: androidx.compose.runtime.MutableState<SourceType?>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: androidx.compose.runtime.MutableState<Int>,
    transferMinute: androidx.compose.runtime.MutableState<Int>,
    id: Long?,
    name: String,
    ignored: String?,
    extra: Any?,
    isAuto: Boolean
) {
    selectedProjectName.value = name
    selectedProjectId.value = id

    // An automatic project pick on a new transfer moves the baseline along when nothing else changed
    if (isAuto && !isEdit) {
        val original = originalSnapshot.value
        // With no baseline yet, the current form, project included, becomes the baseline.
        if (original == null) {
            operationTransferContentUpdateBaseline(
                originalSnapshot = originalSnapshot,
                amountField = amountField,
                originWageField = originWageField,
                destinationWageField = destinationWageField,
                dateField = dateField,
                calendarType = calendarType,
                numberField = numberField,
                selectedProjectId = selectedProjectId,
                selectedProjectName = selectedProjectName,
                selectedOriginId = selectedOriginId,
                selectedOriginName = selectedOriginName,
                selectedOriginType = selectedOriginType,
                selectedDestinationId = selectedDestinationId,
                selectedDestinationName = selectedDestinationName,
                selectedDestinationType = selectedDestinationType,
                descriptionField = descriptionField,
                originReferenceField = originReferenceField,
                destinationReferenceField = destinationReferenceField,
                transferHour = transferHour,
                transferMinute = transferMinute,
                id = null
            )
        } else {
            // The id is null here and in the baseline update, so both sides of the comparison are
            // built the same way.
            val transferState = operationTransferContentBuildSnapshot(
                amountField = amountField,
                originWageField = originWageField,
                destinationWageField = destinationWageField,
                dateField = dateField,
                calendarType = calendarType,
                numberField = numberField,
                selectedProjectId = selectedProjectId,
                selectedProjectName = selectedProjectName,
                selectedOriginId = selectedOriginId,
                selectedOriginName = selectedOriginName,
                selectedOriginType = selectedOriginType,
                selectedDestinationId = selectedDestinationId,
                selectedDestinationName = selectedDestinationName,
                selectedDestinationType = selectedDestinationType,
                descriptionField = descriptionField,
                originReferenceField = originReferenceField,
                destinationReferenceField = destinationReferenceField,
                transferHour = transferHour,
                transferMinute = transferMinute,
                id = null
            )
            // Puts the new project into a copy of the baseline; if that copy equals the current
            // form, the project was the only difference. Example: baseline with no project,
            // untouched fields, then an automatic pick of project 3 gives equal sides, so the
            // baseline is updated. If the user had already typed an amount, the sides differ and
            // the baseline stays.
            val originalWithProject = original.copy(
                projectName = transferState.projectName,
                projectId = transferState.projectId
            )
            if (originalWithProject == transferState) {
                operationTransferContentUpdateBaseline(
                    originalSnapshot = originalSnapshot,
                    amountField = amountField,
                    originWageField = originWageField,
                    destinationWageField = destinationWageField,
                    dateField = dateField,
                    calendarType = calendarType,
                    numberField = numberField,
                    selectedProjectId = selectedProjectId,
                    selectedProjectName = selectedProjectName,
                    selectedOriginId = selectedOriginId,
                    selectedOriginName = selectedOriginName,
                    selectedOriginType = selectedOriginType,
                    selectedDestinationId = selectedDestinationId,
                    selectedDestinationName = selectedDestinationName,
                    selectedDestinationType = selectedDestinationType,
                    descriptionField = descriptionField,
                    originReferenceField = originReferenceField,
                    destinationReferenceField = destinationReferenceField,
                    transferHour = transferHour,
                    transferMinute = transferMinute,
                    id = null
                )
            }
        }
    }
}

/**
 * Project picker cell. It forwards all form state to onProjectSelected under this item list's
 * parameter names. The positional call in the form body decides which field each name holds; for
 * example, paidTotal receives the amount field and originAmount the origin fee field.
 */
@Composable
private fun LazyGridItemScope.projectDropdownItem(
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    isEditMode: Boolean,
    originalTransfer: MutableState<*>,
    paidTotal: FieldStates,
    originAmount: FieldStates,
    destinationAmount: FieldStates,
    transferDate: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    transferNumber: FieldStates,
    originAccountId: MutableState<Long?>,
    originAccountName: MutableState<String>,
    originAccountType: MutableState<*>,
    destinationAccountId: MutableState<Long?>,
    destinationAccountName: MutableState<String>,
    destinationAccountType: MutableState<*>,
    description: FieldStates,
    originReference: FieldStates,
    destinationReference: FieldStates,
) {
    // Selection passes the picker's five values through, and the last one is the automatic-pick
    // flag. onClick is wired to the picker's remove action and only clears the project, with no
    // baseline update.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.project),
        icon = PhosphorIcons.Duotone.Wrench,
        dropdownType = DropdownType.PROJECTS,
        onSelect = { id, name, unit, item, subItem ->
            onProjectSelected(
                selectedProjectName = selectedProjectName,
                selectedProjectId = selectedProjectId,
                isEditMode = isEditMode,
                originalTransfer = originalTransfer,
                paidTotal = paidTotal,
                originAmount = originAmount,
                destinationAmount = destinationAmount,
                transferDate = transferDate,
                calendarType = calendarType,
                transferNumber = transferNumber,
                originAccountId = originAccountId,
                originAccountName = originAccountName,
                originAccountType = originAccountType,
                destinationAccountId = destinationAccountId,
                destinationAccountName = destinationAccountName,
                destinationAccountType = destinationAccountType,
                description = description,
                originReference = originReference,
                destinationReference = destinationReference,
                transferHour = transferHour,
                transferMinute = transferMinute,
                id = id,
                name = name,
                unit = unit,
                item = item,
                subItem = subItem
            )
        },
        onClick = {
            selectedProjectName.value = ""
            selectedProjectId.value = null
        },
        referrer = "OperationTransferProject",
        projectId = selectedProjectId.value
    )
}

/**
 * Full-width description field. Editing or clearing sets only the text and leaves the field's
 * error untouched.
 */
@Composable
private fun LazyGridItemScope.descriptionFieldItem(
    description: FieldStates
) {
    FrequentDescriptionTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.details),
        value = description.textField.value,
        icon = PhosphorIcons.Duotone.Note,
        focusRequester = description.focusRequester,
        error = description.error.value,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        onValueChange = {
            description.textField.value = it
        },
        onClear = {
            description.textField.value = it.copy(
                text = ""
            )
        }
    )
}

// Makes an item span all columns of the grid.
private fun LazyGridItemSpanScope.fullSpan(columnCount: Int): GridItemSpan {
    return GridItemSpan(columnCount)
}

// Amount field callbacks: any edit or clear also resets the amount error.
private fun onAmountValueChange(
    amount: FieldStates,
    amountError: MutableState<String>,
    value: TextFieldValue,
) {
    amount.textField.value = value
    amountError.value = ""
}

private fun onAmountClear(
    amount: FieldStates,
    amountError: MutableState<String>,
    value: TextFieldValue,
) {
    amount.textField.value = value.copy(
        text = ""
    )
    amountError.value = ""
}

// Grid items for the transfer's number, date, project and description.
private fun LazyGridScope.operationTransferItems(
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    isEditMode: Boolean,
    originalTransfer: MutableState<*>,
    paidTotal: FieldStates,
    originAmount: FieldStates,
    destinationAmount: FieldStates,
    transferDate: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    transferNumber: FieldStates,
    originAccountId: MutableState<Long?>,
    originAccountName: MutableState<String>,
    originAccountType: MutableState<*>,
    destinationAccountId: MutableState<Long?>,
    destinationAccountName: MutableState<String>,
    destinationAccountType: MutableState<*>,
    description: FieldStates,
    originReference: FieldStates,
    destinationReference: FieldStates,
    columnCount: Int,
) {
    // With two columns, the number and the date share a row, the project takes the first cell of
    // the next row, and the description spans the whole row below it. With one column, each item
    // gets its own row.
    item {
        numberFieldItem(transferNumber)
    }
    item {
        dateFieldItem(transferDate, calendarType, transferHour, transferMinute)
    }
    item {
        // projectDropdownItem takes its parameters in the same order as this function, so each
        // state reaches the same name.
        projectDropdownItem(
            selectedProjectId = selectedProjectId,
            selectedProjectName = selectedProjectName,
            isEditMode = isEditMode,
            originalTransfer = originalTransfer,
            paidTotal = paidTotal,
            originAmount = originAmount,
            destinationAmount = destinationAmount,
            transferDate = transferDate,
            calendarType = calendarType,
            transferHour = transferHour,
            transferMinute = transferMinute,
            transferNumber = transferNumber,
            originAccountId = originAccountId,
            originAccountName = originAccountName,
            originAccountType = originAccountType,
            destinationAccountId = destinationAccountId,
            destinationAccountName = destinationAccountName,
            destinationAccountType = destinationAccountType,
            description = description,
            originReference = originReference,
            destinationReference = destinationReference,
        )
    }
    item(
        span = { fullSpan(columnCount) }
    ) {
        descriptionFieldItem(description)
    }
}

/**
 * Origin side of the transfer: a TransferSourceSection in the origin colors. Changing the type
 * drops the chosen origin and its error, so no origin picked from the previous type's list stays
 * selected.
 */
@Composable
private fun LazyGridItemScope.OriginSourceItem(
    typeTitles: Map<SourceType, String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    originReferenceField: FieldStates,
    originWageField: FieldStates,
    platform: Platform,
    originError: MutableState<String>,
    isEdit: Boolean,
    originDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    amountField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    destinationReferenceField: FieldStates
) {
    val originLabel = stringResource(TextKey.origin)
    val originIcon = PhosphorIcons.Duotone.ArrowLineUpRight
    val originIconTint = LocalColorScheme.current.onRosewoodContainer
    val originIconContainer = LocalColorScheme.current.rosewoodContainer

    TransferSourceSection(
        label = originLabel,
        icon = originIcon,
        iconTint = originIconTint,
        iconContainerColor = originIconContainer,
        typeTitles = typeTitles,
        selectedType = selectedOriginType,
        selectedId = selectedOriginId,
        selectedName = selectedOriginName,
        referenceField = originReferenceField,
        walletReferenceField = originWageField,
        testTagPrefix = "TransferOriginSource",
        platform = platform,
        error = originError,
        onTypeSelected = { type ->
            selectedOriginType.value = type
            selectedOriginId.value = null
            selectedOriginName.value = ""
            originError.value = ""
        },
        onBaselineReset = {
            // Capture the default origin as the unchanged baseline only once, and only when adding.
            if (!isEdit && !originDefaultApplied.value) {
                // Runs when the picker fills in a default origin by itself. The whole form, that
                // origin included, becomes the baseline. The flag stops later automatic picks,
                // such as one after a type change, from moving the baseline again until the form
                // is reset.
                operationTransferContentUpdateBaseline(
                    originalSnapshot = originalSnapshot,
                    amountField = amountField,
                    originWageField = originWageField,
                    destinationWageField = destinationWageField,
                    dateField = dateField,
                    calendarType = calendarType,
                    transferHour = transferHour,
                    transferMinute = transferMinute,
                    numberField = numberField,
                    selectedProjectId = selectedProjectId,
                    selectedProjectName = selectedProjectName,
                    selectedOriginId = selectedOriginId,
                    selectedOriginName = selectedOriginName,
                    selectedOriginType = selectedOriginType,
                    selectedDestinationId = selectedDestinationId,
                    selectedDestinationName = selectedDestinationName,
                    selectedDestinationType = selectedDestinationType,
                    descriptionField = descriptionField,
                    originReferenceField = originReferenceField,
                    destinationReferenceField = destinationReferenceField,
                    id = null
                )
                originDefaultApplied.value = true
            }
        }
    )
}

/**
 * Amount cell. Every edit writes the field and clears the amount error, so a validation message
 * disappears as soon as the user types.
 */
@Composable
private fun LazyGridItemScope.AmountItem(
    amountField: FieldStates,
    amountError: MutableState<String>,
    platform: Platform,
    currencyHelper: CurrencyHelper
) {
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        textFieldValue = amountField.textField.value,
        label = stringResource(TextKey.amount),
        imeAction = ImeAction.Next,
        platform = platform,
        isErrorField = true,
        error = amountError.value,
        onValueChange = { value ->
            amountField.textField.value = value
            amountError.value = ""
        },
        onFormattedValueChange = {
            amountField.textField.value = it
            amountError.value = ""
        },
        onResultChange = { result ->
            amountField.textField.value = amountField.textField.value.copy(
                text = currencyHelper.getMoneyText(result, false),
                selection = TextRange(currencyHelper.getMoneyText(result, false).length)
            )
            amountError.value = ""
        }
    )
}

/**
 * With the one or two columns this screen uses, the span is one cell either way: both 2 columns
 * and 1 column give GridItemSpan(1).
 */
private fun LazyGridItemSpanScope.amountSpan(columnCount: Int): GridItemSpan =
    if (columnCount > 1) GridItemSpan(1) else GridItemSpan(columnCount)

// Grid items of the transfer form: the amount field, the origin section and the destination section.
private fun LazyGridScope.operationTransferContentGrid(
    columnCount: Int,
    amountField: FieldStates,
    amountError: MutableState<String>,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    typeTitles: Map<SourceType, String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    originReferenceField: FieldStates,
    originWageField: FieldStates,
    originError: MutableState<String>,
    isEdit: Boolean,
    originDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    destinationReferenceField: FieldStates,
    destinationError: MutableState<String>,
    destinationDefaultApplied: MutableState<Boolean>
) {
    // In landscape the amount and the origin share the first row, and the destination takes the
    // first cell of the next row; in portrait all three stack.
    item(span = { operationTransferContentSpan1(columnCount, this) }) {
        operationTransferContentAmountItem(amountField, amountError, platform, currencyHelper, this)
    }

    item(span = { operationTransferContentSpan2(columnCount, this) }) {
        operationTransferContentOriginItem(
            typeTitles, selectedOriginType, selectedOriginId, selectedOriginName, originReferenceField,
            originWageField, platform, originError, isEdit, originDefaultApplied, originalSnapshot,
            amountField, destinationWageField, dateField, calendarType, transferHour, transferMinute,
            numberField, selectedProjectId, selectedProjectName, selectedDestinationId,
            selectedDestinationName, selectedDestinationType, descriptionField, destinationReferenceField, this
        )
    }

    // The destination uses the same span rule written inline, and the same section with the
    // destination colors and test tag.
    item(span = {
        if (columnCount > 1) GridItemSpan(1) else GridItemSpan(columnCount)
    }) {
        TransferSourceSection(
            stringResource(TextKey.Destination),
            PhosphorIcons.Duotone.ArrowLineDownLeft,
            LocalColorScheme.current.onOliveGreenContainer,
            LocalColorScheme.current.oliveGreenContainer,
            typeTitles,
            selectedDestinationType,
            selectedDestinationId,
            selectedDestinationName,
            destinationReferenceField,
            destinationWageField,
            "TransferDestinationSource",
            platform,
            destinationError,
            { type ->
                selectedDestinationType.value = type
                selectedDestinationId.value = null
                selectedDestinationName.value = ""
                destinationError.value = ""
            },
            {
                // The same one-time baseline capture as for the origin, with its own flag.
                // Whichever default arrives second still records a baseline that includes the
                // first.
                if (!isEdit && !destinationDefaultApplied.value) {
                    operationTransferContentUpdateBaseline(
                        originalSnapshot, amountField, originWageField, destinationWageField, dateField, calendarType,
                        numberField, selectedProjectId, selectedProjectName, selectedOriginId, selectedOriginName,
                        selectedOriginType, selectedDestinationId, selectedDestinationName, selectedDestinationType,
                        descriptionField, originReferenceField, destinationReferenceField, transferHour,
                        transferMinute, null
                    )
                    destinationDefaultApplied.value = true
                }
            }
        )
    }

}

 /**
  * Number cell with an Automatic badge over the field's end while the text is blank.
  */
 @Composable
private fun LazyGridItemScope.TransferNumberItem(numberField: FieldStates) {
    Box(modifier = Modifier.fillMaxSize()) {
        val onValueChange = { it: TextFieldValue -> numberField.textField.value = it }
        // Called by the wrapper when the field gains focus: a whitespace-only text such as '  '
        // becomes empty, so the cursor starts in an empty field.
        val onFocus = { it: TextFieldValue ->
            if (it.text.isBlank())
                numberField.textField.value = it.copy("")
        }
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            iconRight = PhosphorIcons.Duotone.Hash,
            focusRequester = numberField.focusRequester,
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next,
            textFieldValue = numberField.textField.value,
            label = stringResource(TextKey.Number),
            errorText = numberField.error.value,
            onValueChanged = onValueChange,
            onFocusChange = onFocus
        )

        // Badge shown while the number is empty, meaning it will be assigned automatically
        if (numberField.textField.value.text.isBlank())
            // The badge is drawn in the same Box after the field, so it sits on top of it, aligned
            // to the end and moved 18dp toward the start.
            Text(
                text = stringResource(TextKey.Automatic),
                modifier = Modifier
                    .offset(x = (-18).dp)
                    .background(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = CircleShape
                    )
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 10.dp, vertical = 1.dp),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
    }
}

 /**
  * Date cell. Typing, focusing and picking a date all clear the date error; picking a time writes
  * the hour and minute holders that the snapshot reads.
  */
 @Composable
private fun LazyGridItemScope.TransferDateItem(dateField: FieldStates, calendarType: CalendarType, transferHour: MutableState<Int>, transferMinute: MutableState<Int>) {
    val onChange = { it: TextFieldValue ->
        dateField.textField.value = it
        dateField.error.value = ""
    }
    // Gaining focus empties the date text, so the user starts from a blank field; leaving it blank
    // fails validation with the date message.
    val onFocus = { it: TextFieldValue ->
        dateField.textField.value = it.copy("")
        dateField.error.value = ""
    }
    // A picked date is written in the form's calendar format, with the cursor placed after the
    // last character.
    val onSelectDate = { date: LocalDate ->
        val dateTimeString =
            date.toDateSlashString(calendarType)
        dateField.textField.value = dateField.textField.value.copy(
            text = dateTimeString,
            selection = TextRange(dateTimeString.length)
        )
        dateField.error.value = ""
    }
    val onSelectTime = { time: LocalTime ->
        transferHour.value = time.hour
        transferMinute.value = time.minute
        dateField.error.value = ""
    }
    CalendarPickerTextField(
        modifier = Modifier.fillMaxWidth(),
        focusRequester = dateField.focusRequester,
        textFieldValue = dateField.textField.value,
        label = stringResource(TextKey.Date),
        errorText = dateField.error.value,
        onValueChanged = onChange,
        onFocusChange = onFocus,
        onSelectDate = onSelectDate,
        onSelectTime = onSelectTime,
        imeAction = ImeAction.Done
    )
}


// ═══════════════════════════════════════════════════════════════
//  The form body and the forms the pieces above call
// ═══════════════════════════════════════════════════════════════

/**
 * The body the route hands its callbacks, the loaded transfer and the loading flags to. It holds the
 * form state, fills it from the loaded transfer (edit) or resets it to the defaults (new, and after
 * each successful create), and lays out the app bar, the two tabs and the chosen tab's grid items.
 */
@Composable
private fun OperationTransferContent(
    onNavigateUp: () -> Unit,
    onSubmit: (OperationTransferRequest, Boolean) -> Unit,
    onUpdate: (OperationTransferRequest) -> Unit,
    isEdit: Boolean,
    transferId: Long?,
    transferDetail: OperationTransferRequest?,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    formResetKey: Int,
    platform: Platform,
) {
    // Today's date text is computed on each composition in the current calendar. It seeds the date
    // field once and is reused by every reset.
    val calendarType = LocalCalendar.current
    val currencyHelper: CurrencyHelper = koinInject()
    val today = getNow().date.toDateSlashString(calendarType)

    // Text fields come from rememberTextField. Each FieldStates bundles the text value, an error
    // text and a focus requester that validation uses.
    val numberField = rememberTextField()
    val dateField = rememberTextField(value = TextFieldValue(today))
    val amountField = rememberTextField()
    val descriptionField = rememberTextField()
    val originReferenceField = rememberTextField()
    val destinationReferenceField = rememberTextField()
    val originWageField = rememberTextField()
    val destinationWageField = rememberTextField()
    // Hour and minute start at the current time and are kept apart from the date text until a
    // snapshot joins them.
    val transferHour = rememberSaveable { mutableStateOf(getNow().time.hour) }
    val transferMinute = rememberSaveable { mutableStateOf(getNow().time.minute) }
    val selectedProjectId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedProjectName = rememberSaveable { mutableStateOf("") }
    val selectedOriginId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedOriginName = rememberSaveable { mutableStateOf("") }
    // Both source types start as BANK, as the reset defaults do, so a freshly opened form and a
    // reset form have the same baseline shape.
    val selectedOriginType = rememberSaveable { mutableStateOf<SourceType?>(SourceType.BANK) }
    val selectedDestinationId = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedDestinationName = rememberSaveable { mutableStateOf("") }
    val selectedDestinationType = rememberSaveable { mutableStateOf<SourceType?>(SourceType.BANK) }
    val originError = rememberSaveable { mutableStateOf("") }
    val destinationError = rememberSaveable { mutableStateOf("") }
    val amountError = rememberSaveable { mutableStateOf("") }
    // Set once an automatic default source has gone into the baseline; a reset clears them and a
    // loaded transfer sets them.
    val originDefaultApplied = rememberSaveable { mutableStateOf(false) }
    val destinationDefaultApplied = rememberSaveable { mutableStateOf(false) }
    val selectedMainTab = rememberSaveable { mutableStateOf(0) }
    // The baseline uses remember, not rememberSaveable. When it comes back as null on a new form,
    // the formResetKey effect records a fresh one from the current fields; on an edit,
    // LaunchedEffect(transferDetail) records it when it runs with a loaded transfer.
    val originalSnapshot = remember { mutableStateOf<OperationTransferRequest?>(null) }
    // The highest reset counter already applied. It is saveable, so a restored screen does not
    // reset the form again for a save it has already handled.
    val handledFormResetKey = rememberSaveable { mutableStateOf(0) }

    val pleaseEnterValidValueString = stringResource(TextKey.a_valid_value_required)
    val pleaseEnterDateString = stringResource(TextKey.transfer_date_required)
    val pleaseEnterAmountString = stringResource(TextKey.amount_required)
    val pleaseSelectOriginString = stringResource(TextKey.select_a_source)
    // Origin and destination use the same select-a-source text.
    val pleaseSelectDestinationString = stringResource(TextKey.select_a_source)
    // mapOf keeps insertion order, so the type chips appear as bank, cash, wallet.
    val typeTitles = mapOf(
        SourceType.BANK to stringResource(TextKey.bank),
        SourceType.CASH to stringResource(TextKey.cash),
        SourceType.WALLET to stringResource(TextKey.wallet),
    )

    // A loaded transfer fills the form and becomes the baseline that unsaved changes are measured from.
    LaunchedEffect(transferDetail) {
        // Re-runs for each new loaded transfer object; a null detail, as for a new transfer, does
        // nothing here.
        val transfer = transferDetail ?: return@LaunchedEffect
        operationTransferContentPopulateForm(
            numberField, selectedProjectId, selectedProjectName, selectedOriginType, selectedOriginId,
            selectedOriginName, selectedDestinationType, selectedDestinationId, selectedDestinationName,
            amountField, descriptionField, originReferenceField, destinationReferenceField, originWageField,
            destinationWageField, dateField, calendarType, transferHour, transferMinute, originDefaultApplied,
            destinationDefaultApplied, transfer
        )
        // The fields are filled first so the baseline records the filled form. The id matches the
        // one hasFormChanges uses in edit mode.
        operationTransferContentUpdateBaseline(
            originalSnapshot, amountField, originWageField, destinationWageField, dateField, calendarType,
            numberField, selectedProjectId, selectedProjectName, selectedOriginId, selectedOriginName,
            selectedOriginType, selectedDestinationId, selectedDestinationName, selectedDestinationType,
            descriptionField, originReferenceField, destinationReferenceField, transferHour, transferMinute,
            transfer.transferId ?: transferId
        )
    }

    // A new form takes its baseline as it stands; each successful create (formResetKey) resets it.
    LaunchedEffect(formResetKey) {
        // An edit never resets: its form is driven by the loaded transfer.
        if (isEdit) return@LaunchedEffect
        // Example: with counter 2 and handled 1 after a second save, the form is reset to defaults
        // and 2 is marked handled. With counter 0 and handled 0 on first open, there is no reset,
        // only a baseline if none exists yet.
        if (formResetKey > handledFormResetKey.value) {
            handledFormResetKey.value = formResetKey
            operationTransferContentResetFormToDefaults(
                numberField, descriptionField, amountField, originReferenceField, destinationReferenceField,
                originWageField, destinationWageField, selectedProjectId, selectedProjectName, selectedOriginId,
                selectedOriginName, selectedDestinationId, selectedDestinationName, originError, destinationError,
                amountError, dateField, today, selectedOriginType, selectedDestinationType, transferHour,
                transferMinute, originDefaultApplied, destinationDefaultApplied, originalSnapshot, calendarType
            )
        } else if (originalSnapshot.value == null) {
            operationTransferContentUpdateBaseline(
                originalSnapshot, amountField, originWageField, destinationWageField, dateField, calendarType,
                numberField, selectedProjectId, selectedProjectName, selectedOriginId, selectedOriginName,
                selectedOriginType, selectedDestinationId, selectedDestinationName, selectedDestinationType,
                descriptionField, originReferenceField, destinationReferenceField, transferHour, transferMinute,
                null
            )
        }
    }

    // hasChanges is a lambda, so the handler gets the comparison at the time it calls it rather
    // than a value fixed at composition. onNavigateUp runs when the user leaves without saving.
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        hasChanges = {
            hasFormChanges(
                originalSnapshot, isEdit, transferDetail, transferId, amountField, originWageField,
                destinationWageField, dateField, calendarType, numberField, selectedProjectId, selectedProjectName,
                selectedOriginId, selectedOriginName, selectedOriginType, selectedDestinationId,
                selectedDestinationName, selectedDestinationType, descriptionField, originReferenceField,
                destinationReferenceField, transferHour, transferMinute
            )
        },
        onExitWithoutSaving = onNavigateUp,
    )
    UnsavedChangesDialog(state = unsavedChangesHandler)
    // For an edit, submitting also needs the loaded transfer. The result gates both the app bar
    // button and submitForm.
    val canSubmit = canSubmitOperationForm(
        isSaving = isSaveLoading,
        requiresLoadedDetail = isEdit,
        isDetailLoading = isDetailLoading,
        hasLoadedDetail = transferDetail != null,
    )
    val isLandscape = LocalWindowSize.current.screenOrientation == ScreenOrientation.LANDSCAPE
    // Landscape shows two grid columns and a side tab column; portrait shows one column with the
    // tabs above it.
    val columnCount = if (isLandscape) 2 else 1

    Column(modifier = Modifier.fillMaxSize()) {
        OperationTransferContent(
            isEdit, isSaveLoading, isDetailLoading, onUpdate, onSubmit, canSubmit, numberField, selectedMainTab,
            pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString, amountField, amountError,
            pleaseEnterAmountString, selectedOriginId, originError, pleaseSelectOriginString, selectedDestinationId,
            destinationError, pleaseSelectDestinationString, transferDetail, transferId, originWageField,
            destinationWageField, transferHour, transferMinute, selectedProjectId, selectedProjectName,
            selectedOriginName, selectedOriginType, selectedDestinationName, selectedDestinationType,
            descriptionField, originReferenceField, destinationReferenceField, unsavedChangesHandler
        )
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            if (isLandscape) {
                // The vertical tabs fill what they are given: a side column keeps the form beside them.
                Box(modifier = Modifier.width(280.dp).fillMaxHeight()) {
                    OperationTransferTabs(isLandscapeOrientation = true, selectedMainTab = selectedMainTab)
                }
            }
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                if (!isLandscape) {
                    OperationTransferTabs(isLandscapeOrientation = false, selectedMainTab = selectedMainTab)
                }
                Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // key(formResetKey) drops the grid's remembered state at each reset, and the
                    // same value is provided to the source sections for their picker cache keys.
                    CompositionLocalProvider(LocalTransferFormResetKey provides formResetKey) { key(formResetKey) {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columnCount),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Only the selected tab's items are in the grid; the other tab's fields
                        // keep their values in the state holders above.
                        if (selectedMainTab.value == 0) {
                            operationTransferItems(
                                selectedProjectId, selectedProjectName, isEdit, originalSnapshot, amountField,
                                originWageField, destinationWageField, dateField, calendarType, transferHour,
                                transferMinute, numberField, selectedOriginId, selectedOriginName, selectedOriginType,
                                selectedDestinationId, selectedDestinationName, selectedDestinationType,
                                descriptionField, originReferenceField, destinationReferenceField, columnCount
                            )
                        } else {
                            operationTransferContentGrid(
                                columnCount, amountField, amountError, platform, currencyHelper, typeTitles,
                                selectedOriginType, selectedOriginId, selectedOriginName, originReferenceField,
                                originWageField, originError, isEdit, originDefaultApplied, originalSnapshot,
                                destinationWageField, dateField, calendarType, transferHour, transferMinute,
                                numberField, selectedProjectId, selectedProjectName, selectedDestinationId,
                                selectedDestinationName, selectedDestinationType, descriptionField,
                                destinationReferenceField, destinationError, destinationDefaultApplied
                            )
                        }
                    }
                    } }
                    // The overlay covers the grid only while an edit's transfer is loading; a save
                    // in progress shows on the app bar button instead.
                    OperationLoadingOverlay(isLoading = isEdit && isDetailLoading)
                }
            }
        }
    }
}

/**
 * One side of a transfer (origin or destination): its source type chips, the source picker of the
 * chosen type, and its reference and fee inputs. A source the picker fills in by itself (the user's
 * default) calls onBaselineReset, so that the untouched new form still counts as unchanged.
 */
@Composable
private fun TransferSourceSection(
    label: String,
    icon: ImageVector,
    iconTint: Color,
    iconContainerColor: Color,
    typeTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType?>,
    selectedId: MutableState<Long?>,
    selectedName: MutableState<String>,
    referenceField: FieldStates,
    walletReferenceField: FieldStates,
    testTagPrefix: String,
    platform: Platform,
    error: MutableState<String>,
    onTypeSelected: (SourceType) -> Unit,
    onBaselineReset: () -> Unit,
) {
    // A card holding a header row with icon and label, the type chips, the source picker, the
    // reference field and the fee field.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        shape = RoundedCornerShape(24.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.surfaceContainerHighest)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .background(color = iconContainerColor, shape = RoundedCornerShape(12.dp))
                        .padding(8.dp)
                ) {
                    Icon(imageVector = icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(18.dp))
                }
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = label,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Clicking the chip of the type already selected does nothing, so the current pick
                // is not dropped.
                typeTitles.forEach { (type, title) ->
                    SelectionFilterChip(
                        selected = selectedType.value == type,
                        onClick = { if (selectedType.value != type) onTypeSelected(type) },
                        text = title,
                    )
                }
            }
            // A null type is shown as BANK. The icon choice below has no else branch, so it must
            // cover every SourceType.
            val type = selectedType.value ?: SourceType.BANK
            // The picker passes isAuto true when it selects by itself, and only then is
            // onBaselineReset called; a user pick just sets the id and name and clears the error.
            // Removing the pick keeps the error text. The cache key changes with the type and the
            // reset counter, so each type and each reset get their own picker cache.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = typeTitles[type] ?: label,
                leadingIcon = when (type) {
                    SourceType.BANK -> PhosphorIcons.Duotone.Bank
                    SourceType.CASH -> PhosphorIcons.Duotone.Vault
                    SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
                },
                errorMessage = error.value.ifBlank { null },
                dropdownType = DropdownType.SOURCES,
                selectedItemId = selectedId.value,
                selectedItemName = selectedName.value,
                onItemSelected = { id, name, _, _, isAuto ->
                    selectedId.value = id
                    selectedName.value = name
                    error.value = ""
                    if (isAuto) onBaselineReset()
                },
                onRemoveSelectedItem = {
                    selectedId.value = null
                    selectedName.value = ""
                },
                cacheKey = "$testTagPrefix-$type-${LocalTransferFormResetKey.current}",
                sourceType = type.toDropdownType(),
            )
            // The reference is a plain text field, and its clear button calls clearField on the
            // same FieldStates.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = referenceField.textField.value,
                onValueChange = { referenceField.textField.value = it },
                label = stringResource(TextKey.reference),
                leadingIcon = PhosphorIcons.Duotone.Hash,
                focusRequester = referenceField.focusRequester,
                error = referenceField.error.value.ifEmpty { null },
                onClearClick = { referenceField.clearField() },
            )
            // walletReferenceField holds the fee amount; callers pass the origin fee field or the
            // destination fee field here.
            MoneyTextField(
                value = walletReferenceField.textField.value,
                onValueChange = { walletReferenceField.textField.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.fee),
                error = walletReferenceField.error.value.ifEmpty { null },
                focusRequester = walletReferenceField.focusRequester,
            )
        }
    }
}

/**
 * Passes the screen's holders on to OperationTransferScreenRoute unchanged.
 */
@Composable
private fun TransferFormContent(
    mainNavController: NavHostController,
    onExit: () -> Unit,
    viewModel: TransferViewModel,
    showTransferAfterCreate: MutableState<Boolean>,
    transferId: Long?,
    transferDetail: MutableState<OperationTransferRequest?>,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    formResetKey: MutableState<Int>,
) = OperationTransferScreenRoute(
    mainNavController, onExit, viewModel, showTransferAfterCreate, transferId, transferDetail, isSaveLoading,
    isDetailLoading, formResetKey
)

// Goes back in the main navigation, or leaves through onExit when nothing is left to go back to.
private fun navigateUpOrExit(mainNavController: NavHostController, onExit: () -> Unit) {
    // navigateUp returns false when there is no earlier destination to pop, and only then is
    // onExit called.
    if (!mainNavController.navigateUp()) onExit()
}

/**
 * Composable wrapper over the error-response message extension, used during composition so the
 * effects receive plain text.
 */
@Composable
private fun errorMessage(error: ErrorResponse): String = error.errorResponseMessage()

/**
 * Lets the screen pass a nullable response. The navigation controller given here is the root
 * controller at every call in this file.
 */
private fun handleErrorResponse(
    error: ErrorResponse?,
    screenHelper: ScreenHelper,
    mainNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    message: String,
) = error.handleErrorResponse(screenHelper, mainNavController, mySnackBar, message)

// The form's request shape: the id under its short name, and a name or type not chosen yet as empty
// and BANK, the request's own defaults.
private fun OperationTransferRequest(
    id: Long?,
    number: Long?,
    projectId: Long?,
    projectName: String?,
    originId: Long?,
    originName: String?,
    originType: SourceType?,
    destinationId: Long?,
    destinationName: String?,
    destinationType: SourceType?,
    price: Decimal,
    description: String,
    originReference: String,
    destinationReference: String,
    originWagePrice: Decimal,
    destinationWagePrice: Decimal,
    date: LocalDateTime,
) = OperationTransferRequest(
    transferId = id,
    number = number,
    projectId = projectId,
    projectName = projectName,
    originId = originId,
    originName = originName.orEmpty(),
    originType = originType ?: SourceType.BANK,
    destinationId = destinationId,
    destinationName = destinationName.orEmpty(),
    destinationType = destinationType ?: SourceType.BANK,
    price = price,
    description = description,
    originReference = originReference,
    destinationReference = destinationReference,
    originWagePrice = originWagePrice,
    destinationWagePrice = destinationWagePrice,
    date = date,
)

/**
 * Calls that name id select this helper, which writes the value into transferId together with both
 * source ids.
 */
private fun OperationTransferRequest.copy(id: Long?, originId: Long?, destinationId: Long?) =
    copy(transferId = id, originId = originId, destinationId = destinationId)

/**
 * Short names for the validation and request builders, used by submitForm and hasFormChanges; they
 * take the same positional arguments as the functions they refer to.
 */
private val validateForm = ::operationTransferContentValidateForm
private val buildAddRequest = ::operationTransferContentBuildAddRequest
private val buildEditRequest = ::operationTransferContentBuildEditRequest
private val buildSnapshot = ::operationTransferContentBuildSnapshot

// The transfer's time of day from the form's hour and minute.
private fun operationTransferContentTransferTime(
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
): LocalTime = LocalTime(transferHour.value, transferMinute.value)

/**
 * Maps this file's argument names onto PopUpMenuItem: id becomes the order, itemId the item id,
 * title the label and onClick the action.
 */
private fun PopUpMenuItem(
    id: Int,
    itemId: PopUpItem,
    title: String,
    icon: ImageVector?,
    color: Color,
    iconColor: Color,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = itemId, label = title, icon = icon, color = color, iconColor = iconColor, action = onClick)

/**
 * App bar with the back button as asked and the more-buttons slot always on; that slot holds the
 * submit button.
 */
@Composable
private fun AppBar(
    title: String,
    canBack: Boolean,
    onBackClick: () -> Unit,
    onTrailingContent: @Composable () -> Unit,
) = AppBar(
    title = title,
    showBackButton = canBack,
    onBackClick = onBackClick,
    showMoreButton = true,
    moreButtons = onTrailingContent,
)

/**
 * A check-icon app bar button: tapping it runs onPrimaryClick, and menuItems are passed on for its
 * menu.
 */
@Composable
private fun SubmitDropdownButton(
    menuItems: List<PopUpMenuItem>,
    onPrimaryClick: () -> Unit,
    isLoading: Boolean,
    enabled: Boolean,
) = AppBarButton(
    onClick = onPrimaryClick,
    icon = PhosphorIcons.Bold.Check,
    iconSize = 18.dp,
    isLoading = isLoading,
    menuItems = menuItems,
    enabled = enabled,
)

/**
 * TabItem call shape: imageVector is passed as the icon.
 */
private fun TabItem(title: String, imageVector: ImageVector) = TabItem(title = title, icon = imageVector)

/**
 * MyTab call shape: selectedTabIndex becomes currentTab, tabs the tab list and onTabSelected the
 * click handler.
 */
@Composable
private fun MyTab(
    modifier: Modifier,
    selectedTabIndex: Int,
    tabs: List<TabItem>,
    orientation: TabOrientation,
    onTabSelected: (Int) -> Unit,
) = MyTab(modifier = modifier, currentTab = selectedTabIndex, tabList = tabs, tabOrientation = orientation, onClick = onTabSelected)

// The project picker's call shape: the transfer form under the names of the item list it shares
// with, handed on to operationTransferContentProjectSelected.
@Suppress("UNCHECKED_CAST")
private fun onProjectSelected(
    selectedProjectName: MutableState<String>,
    selectedProjectId: MutableState<Long?>,
    isEditMode: Boolean,
    originalTransfer: MutableState<*>,
    paidTotal: FieldStates,
    originAmount: FieldStates,
    destinationAmount: FieldStates,
    transferDate: FieldStates,
    calendarType: CalendarType,
    transferNumber: FieldStates,
    originAccountId: MutableState<Long?>,
    originAccountName: MutableState<String>,
    originAccountType: MutableState<*>,
    destinationAccountId: MutableState<Long?>,
    destinationAccountName: MutableState<String>,
    destinationAccountType: MutableState<*>,
    description: FieldStates,
    originReference: FieldStates,
    destinationReference: FieldStates,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    id: Long?,
    name: String,
    unit: String?,
    item: Any?,
    subItem: Boolean,
) = operationTransferContentProjectSelected(
    selectedProjectName, selectedProjectId, isEditMode,
    originalTransfer as MutableState<OperationTransferRequest?>, paidTotal, originAmount, destinationAmount,
    transferDate, calendarType, transferNumber, originAccountId, originAccountName,
    originAccountType as MutableState<SourceType?>, destinationAccountId, destinationAccountName,
    destinationAccountType as MutableState<SourceType?>, description, originReference, destinationReference,
    transferHour, transferMinute, id, name, unit, item, subItem
)

/**
 * Project picker call shape: projectId becomes the selected item id, referrer the cache key and
 * onClick the remove action.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    label: String,
    icon: ImageVector,
    dropdownType: DropdownType,
    onSelect: (Long?, String, String?, Any?, Boolean) -> Unit,
    onClick: () -> Unit,
    referrer: String,
    projectId: Long?,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = icon,
    dropdownType = dropdownType,
    selectedItemId = projectId,
    onItemSelected = onSelect,
    onRemoveSelectedItem = onClick,
    cacheKey = referrer,
)

/**
 * An empty error text becomes null, so no error is shown. The clear callback receives the current
 * value, and the caller empties its text.
 */
@Composable
private fun FrequentDescriptionTextField(
    modifier: Modifier,
    label: String,
    value: TextFieldValue,
    icon: ImageVector,
    focusRequester: FocusRequester,
    error: String,
    imeAction: ImeAction,
    keyboardType: KeyboardType,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: (TextFieldValue) -> Unit,
) = FrequentDescriptionTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    label = label,
    leadingIcon = icon,
    focusRequester = focusRequester,
    error = error.ifEmpty { null },
    imeAction = imeAction,
    keyboardType = keyboardType,
    onClear = { onClear(value) },
)

/**
 * Aliases so the item list reads numberFieldItem and dateFieldItem; each calls its item directly.
 */
@Composable
private fun LazyGridItemScope.numberFieldItem(numberField: FieldStates) = TransferNumberItem(numberField)

@Composable
private fun LazyGridItemScope.dateFieldItem(
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
) = TransferDateItem(dateField, calendarType, transferHour, transferMinute)

/**
 * Capitalized aliases for the text keys used by the number, badge, date and destination labels.
 */
private val TextKey.Companion.Number: TextKey get() = TextKey.number
private val TextKey.Companion.Automatic: TextKey get() = TextKey.automatic
private val TextKey.Companion.Date: TextKey get() = TextKey.date
private val TextKey.Companion.Destination: TextKey get() = TextKey.destination

/**
 * Text field wrapper for the number cell. Focus is watched through onFocusChanged and reported,
 * only when focus is gained, with the text value from the latest composition.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    iconRight: ImageVector,
    focusRequester: FocusRequester,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    textFieldValue: TextFieldValue,
    label: String,
    errorText: String,
    onValueChanged: (TextFieldValue) -> Unit,
    onFocusChange: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier.onFocusChanged { if (it.isFocused) onFocusChange(textFieldValue) },
    value = textFieldValue,
    onValueChange = onValueChanged,
    label = label,
    trailingIcon = iconRight,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    error = errorText.ifEmpty { null },
)

// The date field's call shape handed on to DateTextField, which picks the date; the time has no
// picker there and keeps the form's hour and minute.
@Composable
private fun CalendarPickerTextField(
    modifier: Modifier,
    focusRequester: FocusRequester,
    textFieldValue: TextFieldValue,
    label: String,
    errorText: String,
    onValueChanged: (TextFieldValue) -> Unit,
    onFocusChange: (TextFieldValue) -> Unit,
    onSelectDate: (LocalDate) -> Unit,
    onSelectTime: (LocalTime) -> Unit,
    imeAction: ImeAction,
) = DateTextField(
    value = textFieldValue,
    onValueChange = onValueChanged,
    modifier = modifier,
    label = label,
    leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
    imeAction = imeAction,
    focusRequester = focusRequester,
    error = errorText.ifEmpty { null },
    onDateSelected = onSelectDate,
)

/**
 * The amount field's call shape on MoneyTextField: with isErrorField false no error is shown, and
 * with true an empty error text also shows none.
 */
@Composable
private fun MoneyTextField(
    modifier: Modifier,
    textFieldValue: TextFieldValue,
    label: String,
    imeAction: ImeAction,
    platform: Platform,
    isErrorField: Boolean,
    error: String,
    onValueChange: (TextFieldValue) -> Unit,
    onFormattedValueChange: (TextFieldValue) -> Unit,
    onResultChange: (Decimal) -> Unit,
) = MoneyTextField(
    value = textFieldValue,
    onValueChange = onValueChange,
    modifier = modifier,
    label = label,
    error = if (isErrorField) error.ifEmpty { null } else null,
    imeAction = imeAction,
)

/**
 * Both span helpers use amountSpan, so the amount cell and the origin cell always get the same
 * span.
 */
private fun operationTransferContentSpan1(columnCount: Int, scope: LazyGridItemSpanScope) = scope.amountSpan(columnCount)

private fun operationTransferContentSpan2(columnCount: Int, scope: LazyGridItemSpanScope) = scope.amountSpan(columnCount)

/**
 * Bridges from the item lambda, where LazyGridItemScope is the receiver, to the scoped AmountItem
 * by passing that scope explicitly.
 */
@Composable
private fun operationTransferContentAmountItem(
    amountField: FieldStates,
    amountError: MutableState<String>,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    scope: LazyGridItemScope,
) = scope.AmountItem(amountField, amountError, platform, currencyHelper)

/**
 * The same bridge for the origin section; the arguments keep OriginSourceItem's order.
 */
@Composable
private fun operationTransferContentOriginItem(
    typeTitles: Map<SourceType, String>,
    selectedOriginType: MutableState<SourceType?>,
    selectedOriginId: MutableState<Long?>,
    selectedOriginName: MutableState<String>,
    originReferenceField: FieldStates,
    originWageField: FieldStates,
    platform: Platform,
    originError: MutableState<String>,
    isEdit: Boolean,
    originDefaultApplied: MutableState<Boolean>,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    amountField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    transferHour: MutableState<Int>,
    transferMinute: MutableState<Int>,
    numberField: FieldStates,
    selectedProjectId: MutableState<Long?>,
    selectedProjectName: MutableState<String>,
    selectedDestinationId: MutableState<Long?>,
    selectedDestinationName: MutableState<String>,
    selectedDestinationType: MutableState<SourceType?>,
    descriptionField: FieldStates,
    destinationReferenceField: FieldStates,
    scope: LazyGridItemScope,
) = scope.OriginSourceItem(
    typeTitles, selectedOriginType, selectedOriginId, selectedOriginName, originReferenceField, originWageField,
    platform, originError, isEdit, originDefaultApplied, originalSnapshot, amountField, destinationWageField,
    dateField, calendarType, transferHour, transferMinute, numberField, selectedProjectId, selectedProjectName,
    selectedDestinationId, selectedDestinationName, selectedDestinationType, descriptionField,
    destinationReferenceField
)
