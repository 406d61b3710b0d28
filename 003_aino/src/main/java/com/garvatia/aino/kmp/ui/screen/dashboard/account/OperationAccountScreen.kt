/*
 * Builds the screen for creating or editing an account and runs its form from loading through
 * saving. OperationAccountScreen watches three view-model states: detail load, add and edit. It
 * turns each into loading flags, snackbars, navigation or a loaded account, then passes plain
 * values and callbacks to OperationAccountContent. Content keeps the fields in saveable state,
 * fills them from the loaded account or resets them for each new reset key, and records a baseline
 * snapshot after each fill. The unsaved-changes handler compares the current fields against that
 * baseline when the user leaves. The header checks and sends the request, and the body lays out
 * grid items through adapters that show DetailType to the dropdown as string keys.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.FORM_SNAPSHOT_SEPARATOR
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.PlatformBackHandler
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.localJson
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import com.adamglin.phosphoricons.duotone.SealCheck
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Tag
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.platform.MyLazyGridScrollbar
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.duotone.Lock
import com.adamglin.phosphoricons.duotone.TreeStructure

// Saves the baseline account snapshot as a single string so it survives configuration changes.
private val operationAccountSnapshotSaver: Saver<MutableState<AccountOperationRequest?>, String> = formStringSaver(
    save = { state ->
        state.value?.let { snapshot ->
            listOf(
                snapshot.accountId?.toString().orEmpty(),
                snapshot.name,
                snapshot.detailType.name,
                snapshot.accountParentId?.toString().orEmpty(),
                snapshot.accountParentName.orEmpty(),
                snapshot.isSelectable.toString(),
                snapshot.isLocked.toString()
            ).joinToString(prefix = FORM_SNAPSHOT_SEPARATOR, separator = FORM_SNAPSHOT_SEPARATOR)
        }.orEmpty()
    },
    restore = { saved ->
        val fields = saved.split(FORM_SNAPSHOT_SEPARATOR).drop(1)
        mutableStateOf(
            fields.takeIf { it.size == 7 }?.let { data ->
                AccountOperationRequest(
                    accountId = data[0].toLongOrNull(),
                    name = data[1],
                    detailType = DetailType.valueOf(data[2]),
                    accountParentId = data[3].toLongOrNull(),
                    accountParentName = data[4].ifEmpty { null },
                    isSelectable = data[5].toBoolean(),
                    isLocked = data[6].toBoolean()
                )
            }
        )
    }
)

/**
 * A null accountId means create mode and any id means edit mode, since Content gets isEdit =
 * accountId != null. The loaded account, the detail loading flag and the save loading flag are
 * remembered with accountId as key, so opening another account starts them fresh. The three
 * DisposableEffects below are the only writers of these flags and of the loaded account.
 */
@Composable
fun OperationAccountScreen(
    accountId: Long? = null,
    viewModel: AccountOperationViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false
) {
    // These delegated reads make the screen recompose whenever the view model publishes a new
    // State object for detail, add or edit.
    val addAccountData by viewModel.addAccountData
    val editAccountData by viewModel.editAccountData
    val accountDetailData by viewModel.accountDetailData
    val accountDetail = remember(accountId) { mutableStateOf<AccountOperationRequest?>(null) }
    val isDetailLoading = remember(accountId) { mutableStateOf(false) }
    val isSaveLoading = remember(accountId) { mutableStateOf(false) }
    // A successful create raises this counter when the result is not handed back to a caller.
    // Content resets the form once for each new value. It is saveable, so it survives rotation
    // together with Content's record of which key was applied.
    var formResetKey by rememberSaveable(accountId) { mutableStateOf(0) }
    // By default mySnackBar reads the same composition local. Error routing through
    // handleErrorResponse gets this value, while the screen's own success and failure messages go
    // through mySnackBar.
    val snackBarHost = LocalSnackBarHostState.current
    val screenHelper: ScreenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    // The strings are resolved here in composition because the effect blocks and callbacks that
    // show them cannot call the composable stringResource.
    val accountCreatedString = stringResource(TextKey.account_created)
    val accountUpdatedString = stringResource(TextKey.account_updated)
    val accountLoadFailedString = stringResource(TextKey.account_load_failed)
    // Runs once when the screen enters composition and drops add/edit results left in the view
    // model before the result effects below read them, so an earlier save is not acted on here.
    remember { viewModel.clearAccountOperations() }
    // This runs only on the first composition. In create mode it clears any detail left in the
    // view model from an earlier edit, so the detail effect does not fill the new form with it.
    LaunchedEffect(Unit) {
        if (accountId == null) {
            viewModel.clearAccountDetail()
            accountDetail.value = null
        }
    }

    // This restarts whenever accountId changes. An id triggers the detail load, which leads to
    // Loading and then Success or Error in accountDetailData. A null id clears both the view-model
    // detail and the local copy.
    LaunchedEffect(accountId) {
        if (accountId != null) {
            viewModel.getAccountOperationData(accountId)
        } else {
            viewModel.clearAccountDetail()
            accountDetail.value = null
        }
    }

    // Copying the delegated value into a local val allows the smart casts below, such as reading
    // .data after an is State.Success check.
    val accountDetailState = accountDetailData
    // The error is reduced to an ErrorResponse: the one carried by an ErrorThrowable, or an
    // unknown-status response for any other throwable. It is null when the state is not an error.
    val accountDetailError = if (accountDetailState is State.Error) {
        (accountDetailState.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // This message is also a key of the effect below, so a changed text restarts the effect even
    // when the state stays the same.
    val accountDetailErrorMessage = accountDetailError?.let { it.errorMessage() } ?: ""
    // This restarts for each new state object or message. Empty and Loading are applied on every
    // run because repeating them does nothing new. Success and Error are applied only while their
    // mutable done flag is false, and the flag is then set. When this screen re-enters composition
    // holding the same result, the snackbar and the error routing do not fire a second time.
    // Nothing is held between runs, so onDispose is empty.
    DisposableEffect(accountDetailState, accountDetailErrorMessage) {
        // Mirrors the detail state on the loading flag and the loaded account
        val handleState: () -> Unit = {
            when (accountDetailState) {
                is State.Empty -> {
                    isDetailLoading.value = false
                    accountDetail.value = null
                }
                is State.Loading -> {
                    isDetailLoading.value = true
                }
                is State.Success -> {
                    isDetailLoading.value = false
                    accountDetail.value = accountDetailState.data
                }
                is State.Error -> {
                    isDetailLoading.value = false
                    accountDetail.value = null
                    // A failed detail load leaves the loaded account null. The edit form then
                    // falls back to defaults with a fresh baseline.
                    mySnackBar.showErrorSnackbar(accountLoadFailedString, duration = StackedSnackbarDuration.Short)
                }
            }
        }
        // Success and error are handled only once
        when (accountDetailState) {
            is State.Empty, is State.Loading -> handleState()
            is State.Success -> if (!accountDetailState.done) {
                handleState()
                accountDetailState.done = true
            }
            is State.Error -> if (!accountDetailState.done) {
                // The shared error routing gets the response and its text before handleState shows
                // this screen's failure snackbar.
                accountDetailError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarHost,
                    accountDetailErrorMessage
                )
                handleState()
                accountDetailState.done = true
            }
        }
        onDispose { }
    }

    val addAccountState = addAccountData
    val addAccountError = if (addAccountState is State.Error) {
        (addAccountState.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val addAccountErrorMessage = addAccountError?.let { it.errorMessage() } ?: ""
    // This follows the add request with the same done-flag rule as the detail effect. Only Success
    // does more than toggle the save flag.
    DisposableEffect(addAccountState, addAccountErrorMessage) {
        val handleState: () -> Unit = {
            when (addAccountState) {
                is State.Empty -> {
                    isSaveLoading.value = false
                }
                is State.Loading -> {
                    isSaveLoading.value = true
                }
                is State.Success -> {
                    isSaveLoading.value = false
                    val response = addAccountState.data
                    // This offers the new account's id, which may be null, to the main nav
                    // controller as an ACCOUNTS dropdown result. A true return means the result
                    // was taken, and the screen closes. Otherwise the screen stays open with a
                    // cleared form for the next entry.
                    val handledResult = sendDropdownResultIfNeeded(
                        mainNavController,
                        DropdownType.ACCOUNTS,
                        response?.id
                    )
                    if (handledResult) {
                        mainNavController.navigateUp()
                    } else {
                        // Raising the key makes Content reset the fields, record a new empty
                        // baseline and scroll the grid back to the top.
                        formResetKey += 1
                    }
                    mySnackBar.showSuccessSnackbar(accountCreatedString, duration = StackedSnackbarDuration.Short)
                    // The add result is dropped from the view model after handling so that it is
                    // not acted on again.
                    viewModel.clearAccountOperations()
                }
                is State.Error -> {
                    isSaveLoading.value = false
                }
            }
        }
        when (addAccountState) {
            is State.Empty, is State.Loading -> handleState()
            is State.Success -> if (!addAccountState.done) {
                handleState()
                addAccountState.done = true
            }
            is State.Error -> if (!addAccountState.done) {
                addAccountError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarHost,
                    addAccountErrorMessage
                )
                handleState()
                addAccountState.done = true
            }
        }
        onDispose { }
    }

    val editAccountState = editAccountData
    val editAccountError = if (editAccountState is State.Error) {
        (editAccountState.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val editAccountErrorMessage = editAccountError?.let { it.errorMessage() } ?: ""
    // This follows the edit request with the same done-flag rule. A successful update closes the
    // screen and does not reset the form.
    DisposableEffect(editAccountState, editAccountErrorMessage) {
        val handleState: () -> Unit = {
            when (editAccountState) {
                is State.Empty -> {
                    isSaveLoading.value = false
                }
                is State.Loading -> {
                    isSaveLoading.value = true
                }
                is State.Success -> {
                    isSaveLoading.value = false
                    mainNavController.navigateUp()
                    mySnackBar.showSuccessSnackbar(accountUpdatedString, duration = StackedSnackbarDuration.Short)
                    viewModel.clearAccountOperations()
                }
                is State.Error -> {
                    isSaveLoading.value = false
                }
            }
        }
        when (editAccountState) {
            is State.Empty, is State.Loading -> handleState()
            is State.Success -> if (!editAccountState.done) {
                handleState()
                editAccountState.done = true
            }
            is State.Error -> if (!editAccountState.done) {
                editAccountError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarHost,
                    editAccountErrorMessage
                )
                handleState()
                editAccountState.done = true
            }
        }
        onDispose { }
    }

    // Content receives only plain values and two callbacks that forward the request to the view
    // model's add or edit call. Its loading flags come from the effects above.
    OperationFormStateScope("account", accountId) {
        OperationAccountContent(
            onBackClick = { mainNavController.navigateUp() },
            onSubmit = { viewModel.addAccount(it) },
            onUpdate = { viewModel.editAccount(it) },
            isEdit = accountId != null,
            accountId = accountId,
            initialAccount = accountDetail.value,
            isSaveLoading = isSaveLoading.value,
            isDetailLoading = isDetailLoading.value,
            isDialog = isDialog,
            formResetKey = formResetKey
        )
    }
}

/**
 * Holds all form state locally and reaches the view model only through onSubmit and onUpdate. The
 * default callbacks only print, so the preview can render the form without a view model.
 */
@Composable
fun OperationAccountContent(
    onBackClick: () -> Unit = {},
    onSubmit: (AccountOperationRequest) -> Unit = {
        println("Submit clicked with name: ${it.name}, type: ${it.detailType}")
    },
    onUpdate: (AccountOperationRequest) -> Unit = {
        println("Update clicked with id: ${it.accountId}, name: ${it.name}")
    },
    isEdit: Boolean = false,
    accountId: Long? = null,
    initialAccount: AccountOperationRequest? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    isDialog: Boolean = false
) {
    val pleaseEnterAccountName = stringResource(TextKey.account_name_required)
    val pleaseSelectReferenceAccount = stringResource(TextKey.select_the_reference_account)
    val referenceAccountCannotBeCurrent = stringResource(TextKey.reference_account_cannot_be_the_current_account)
    val referenceAccountNotAllowedForMainGroup = stringResource(TextKey.root_reference_forbidden)
    val account = stringResource(TextKey.account)
    val person = stringResource(TextKey.contact)
    val bank = stringResource(TextKey.bank)
    val cashbox = stringResource(TextKey.cashbox)
    val pettyCash = stringResource(TextKey.petty_cash)
    val product = stringResource(TextKey.product)
    val service = stringResource(TextKey.service)
    val shareholder = stringResource(TextKey.shareholder)
    // State variables
    val name = rememberTextField()
    // An empty string means no error. The body sees this state as nullable through MappedState,
    // which writes null back as an empty string.
    val parentAccountError = rememberSaveable { mutableStateOf("") }
    // This is nullable but starts as ACCOUNT. Every request built from it replaces null with
    // ACCOUNT.
    val detailType = rememberSaveable { mutableStateOf<DetailType?>(DetailType.ACCOUNT) }
    val parentAccountId = rememberSaveable { mutableStateOf<Long?>(null) }
    val parentAccountName = rememberSaveable { mutableStateOf("") }
    // This checkbox state becomes isSelectable in each request built here.
    val allowDocument = rememberSaveable { mutableStateOf(true) }

    val isLocked = rememberSaveable { mutableStateOf(false) }
    // This is the baseline that hasFormChanges compares against. It is saved with the seven-field
    // string saver declared at the top. Null means no baseline yet, and leaving then reports no
    // changes.
    val originalSnapshot = rememberSaveable(saver = operationAccountSnapshotSaver) {
        mutableStateOf<AccountOperationRequest?>(null)
    }
    // This records the reset key last applied in create mode. Because it is saved, a rotation does
    // not apply the same key again and wipe what the user typed. It starts as null, so key 0 is
    // applied on the first composition.
    var appliedNewAccountResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    // This marks which loaded account has already filled the form, as "edit:<id>". It is saved so
    // that a rotation does not overwrite edits with the server copy.
    var appliedLoadedAccountKey by rememberSaveable { mutableStateOf<String?>(null) }

    val detailTypeItems = remember { mutableStateListOf<SimpleListItem>() }
    // The dropdown offers these eight types, and NONE is left out.
    val detailTypeOptions = listOf(
        DetailType.ACCOUNT,
        DetailType.CONTACT,
        DetailType.BANK,
        DetailType.CASH,
        DetailType.WALLET,
        DetailType.PRODUCT,
        DetailType.SERVICE,
        DetailType.SHAREHOLDER
    )
    // The localized titles are keyed by type and rebuilt only when one of the strings changes. The
    // body turns them into titles keyed by the enum name.
    val detailTypeTitleMap = remember(account, person, bank, cashbox, pettyCash, product, service, shareholder) {
        mapOf(
            DetailType.ACCOUNT to account,
            DetailType.CONTACT to person,
            DetailType.BANK to bank,
            DetailType.CASH to cashbox,
            DetailType.WALLET to pettyCash,
            DetailType.PRODUCT to product,
            DetailType.SERVICE to service,
            DetailType.SHAREHOLDER to shareholder
        )
    }
    val mainGroupItems = remember { mutableStateListOf<SimpleListItem>() }
    // The form grid uses this scroll state. The create-mode reset scrolls it back to the first
    // item after a save.
    val dropdownState = rememberLazyGridState()

    // Each account and the new form get their own key for the parent chooser, for example
    // "OperationAccountParentChooser-42" for id 42 and "OperationAccountParentChooser-new" for a
    // new account.
    val reSelectAccountKey = remember(accountId) { "OperationAccountParentChooser-${accountId ?: "new"}" }

    // Initialize detail type items
    LaunchedEffect(account, person, bank, cashbox, pettyCash, product, service, shareholder) {
        // The list is rebuilt whenever a title string changes, for example after a language
        // switch. Each entry carries the enum ordinal as its id, the enum name as its key and the
        // localized title.
        detailTypeItems.clear()
        detailTypeOptions.forEach { type ->
            val title = when (type) {
                DetailType.ACCOUNT -> account
                DetailType.CONTACT -> person
                DetailType.BANK -> bank
                DetailType.CASH -> cashbox
                DetailType.WALLET -> pettyCash
                DetailType.PRODUCT -> product
                DetailType.SERVICE -> service
                DetailType.SHAREHOLDER -> shareholder
                // This branch only makes the when exhaustive. NONE is not among the options being
                // looped.
                DetailType.NONE -> ""
            }
            detailTypeItems.add(SimpleListItem(type.ordinal.toLong(), type.name, title))
        }
    }

    // Reset the form once for every new reset key while creating an account
    LaunchedEffect(isEdit, formResetKey) {
        // This works only in create mode and once per key. On the first composition, key 0 meets a
        // null applied value, so the form is reset and the key stored. After a save the key
        // becomes 1 and the reset runs again. After a rotation the restored applied value still
        // equals the key, so nothing changes.
        if (!isEdit && appliedNewAccountResetKey != formResetKey) {
            resetFormToDefaults(
                accountName = name,
                parentAccountError = parentAccountError,
                detailType = detailType,
                referenceAccountId = parentAccountId,
                referenceAccountName = parentAccountName,
                allowDocument = allowDocument,
                chartLocked = isLocked,
                originalAccountSnapshot = originalSnapshot,
                accountId = accountId
            )
            // Only resets that follow a save scroll to the top. The first one leaves the grid
            // where it starts.
            if (formResetKey > 0) {
                dropdownState.scrollToItem(0)
            }
            appliedNewAccountResetKey = formResetKey
            // Forgetting the loaded key means that if the same form later switches to edit mode,
            // the loaded account is applied again.
            appliedLoadedAccountKey = null
        }
    }

    // Load data for edit mode
    LaunchedEffect(initialAccount?.accountId, isDetailLoading, isEdit) {
        if (!isEdit) return@LaunchedEffect
        // The key prefers the loaded account's id, then the route id, then "missing". For example,
        // a loaded account 7 gives "edit:7".
        val loadedKey = "edit:${initialAccount?.accountId ?: accountId ?: "missing"}"
        if (appliedLoadedAccountKey == loadedKey) return@LaunchedEffect
        // The form is filled only once loading has ended with data. The applied key is then
        // stored, so later restarts with the same account leave the user's edits alone.
        if (initialAccount != null && !isDetailLoading) {
            populateForm(
                accountName = name,
                detailType = detailType,
                referenceAccountId = parentAccountId,
                referenceAccountName = parentAccountName,
                allowDocument = allowDocument,
                chartLocked = isLocked,
                originalAccountSnapshot = originalSnapshot,
                accountId = accountId,
                account = initialAccount
            )
            appliedLoadedAccountKey = loadedKey
        } else if (!isDetailLoading && originalSnapshot.value == null) {
            resetForm(
                accountName = name,
                parentAccountError = parentAccountError,
                detailType = detailType,
                referenceAccountId = parentAccountId,
                referenceAccountName = parentAccountName,
                allowDocument = allowDocument,
                chartLocked = isLocked
            )
            updateBaseline(
                originalSnapshot,
                accountId,
                name,
                detailType,
                parentAccountId,
                parentAccountName,
                allowDocument,
                isLocked,
                accountId
            )
        }
    }

    // Any change of the chosen parent, including clearing it, removes the previous parent error.
    // The effect also runs once when the screen first opens.
    LaunchedEffect(parentAccountId.value) {
        parentAccountError.value = ""
    }

    // The submit button's enabled state comes from the save and detail loading flags, the mode,
    // and whether an account has been loaded.
    val isSubmitEnabled = canSubmitOperationForm(isSaveLoading, isEdit, isDetailLoading, initialAccount != null)
    // The lambda is remembered against the state holders, not their values, so one instance
    // persists. It reads the current field values each time the unsaved-changes handler calls it.
    val hasChanges = remember(
        originalSnapshot,
        accountId,
        name,
        detailType,
        parentAccountId,
        parentAccountName,
        allowDocument,
        isLocked
    ) {
        { hasFormChanges(originalSnapshot, accountId, name, detailType, parentAccountId, parentAccountName, allowDocument, isLocked) }
    }
    val unsavedChangesHandler = rememberUnsavedChangesHandler(hasChanges, onBackClick)
    // While the unsaved-changes dialog is showing, this back handler is turned off, so a back
    // press is not sent to handleBackNavigation again.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    val windowSizeInfo = LocalWindowSize.current
    // Two columns are used only in landscape with a width greater than XL. Portrait and any
    // narrower landscape get one column.
    val isTwoColumn = when (windowSizeInfo.screenOrientation) {
        ScreenOrientation.LANDSCAPE -> windowSizeInfo.width.isGreaterThan(WindowType.XL)
        else -> false
    }
    val columnCount = if (isTwoColumn) 2 else 1


    val headerContent: @Composable ColumnScope.() -> Unit = {
        OperationAccountHeader(
            isEdit = isEdit,
            onHistory = unsavedChangesHandler::handleBackNavigation,
            onSubmit = {
                if (isEdit) {
                    // In edit mode, an account loaded without a parent keeps having none. Choosing
                    // a parent, for example 12, sets the main-group error instead of updating. The
                    // same holds while the detail is still null, because the missing id also reads
                    // as null.
                    if (initialAccount?.accountParentId == null && parentAccountId.value != null) {
                        parentAccountError.value = referenceAccountNotAllowedForMainGroup
                    } else if (isSubmitEnabled) {
                        // The update is sent only while the submit check allows it. The request
                        // carries the trimmed name, the type with ACCOUNT as fallback, the parent
                        // id, the posting flag and the lock flag, but no parent name.
                        onUpdate(
                            AccountOperationRequest(
                                accountId = accountId,
                                name = name.value.text.trim(),
                                detailType = detailType.value ?: DetailType.ACCOUNT,
                                accountParentId = parentAccountId.value,
                                isSelectable = allowDocument.value,
                                isLocked = if (isEdit) isLocked.value else false
                            )
                        )
                    }
                } else {
                    // The create request is sent without the main-group check. The header has
                    // already required a parent before calling here.
                    onSubmit(
                        AccountOperationRequest(
                            accountId = accountId,
                            name = name.value.text.trim(),
                            detailType = detailType.value ?: DetailType.ACCOUNT,
                            accountParentId = parentAccountId.value,
                            isSelectable = allowDocument.value,
                            isLocked = if (isEdit) isLocked.value else false
                        )
                    )
                }
            },
            isSubmitEnabled = isSubmitEnabled,
            accountName = name.value.text.trim(),
            detailType = detailType.value,
            parentAccountId = parentAccountId.value,
            parentAccountError = parentAccountError.value,
            pleaseEnterAccountName = pleaseEnterAccountName,
            currentAccountId = accountId,
            referenceAccountCannotBeCurrent = referenceAccountCannotBeCurrent,
            mainGroupAllowUncheckError = referenceAccountNotAllowedForMainGroup,
            pleaseSelectReferenceAccount = pleaseSelectReferenceAccount,
            setParentAccountError = { parentAccountError.value = it },
            allowDocument = allowDocument.value,
            isLocked = isLocked.value,
        )
    }

    // The body gets the loaded account's id rather than the route id. The body then passes the
    // field states on to the grid items, which edit them directly.
    val contentBody: @Composable ColumnScope.() -> Unit = {
        OperationAccountBody(
            columnCount = columnCount,
            initialAccount = initialAccount,
            allowDocument = allowDocument,
            isLocked = isLocked,
            isDetailLoading = isDetailLoading,
            listState = dropdownState,
            name = name,
            detailType = detailType,
            detailTypeTitleMap = detailTypeTitleMap,
            parentAccountId = parentAccountId,
            parentAccountName = parentAccountName,
            isEdit = isEdit,
            accountId = initialAccount?.accountId,
            parentAccountError = parentAccountError,
            cachedParentAccountName = parentAccountName.value,
            reSelectAccountKey = reSelectAccountKey,
            documentListItems = detailTypeItems,
            mainGroupItems = mainGroupItems
        )
    }

    // The card is sized by the private adapter near the end of this file. Shown as a dialog, the
    // form turns off the patterned background.
    PatternFormLayout(
        cardWidthMin = 230.dp,
        cardWidthMax = 300.dp,
        cardWidthMaxLarge = 1200.dp,
        cardHeightMax = 650.dp,
        createHeaderLeadingContent = headerContent,
        createScreenContent = contentBody,
        isGlassShape = !isDialog
    )

    // The dialog appears and acts according to the handler's state. Its dismiss and confirm paths
    // belong to the handler.
    UnsavedChangesDialog(unsavedChangesHandler)
}

/**
 * The preview shows the create form with all default arguments and no view model.
 */
@Preview
@Composable
private fun OperationAccountPreview() {
    AinoTheme {
        OperationAccountContent()
    }
}

/**
 * Both the baseline and the live comparison build their request here, so they are compared field
 * by field in the same shape. The name is trimmed, a blank parent name becomes null and a null
 * type becomes ACCOUNT. Typing "Cash " over a baseline of "Cash" therefore does not count as a
 * change.
 */
private fun buildAccountRequest(
    accountId: Long?,
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    overrideId: Long? = accountId
): AccountOperationRequest {
    return AccountOperationRequest(
        accountId = overrideId,
        name = accountName.textField.value.text.trim(),
        detailType = detailType.value ?: DetailType.ACCOUNT,
        accountParentId = referenceAccountId.value,
        accountParentName = referenceAccountName.value.takeIf { it.isNotBlank() },
        isSelectable = allowDocument.value,
        isLocked = chartLocked.value,
    )
}

/**
 * The baseline is taken from the fields as they are at that moment. Callers must set the fields
 * first and call this afterwards.
 */
private fun updateBaseline(
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?,
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    overrideId: Long?
) {
    originalAccountSnapshot.value = buildAccountRequest(
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = overrideId
    )
}

/**
 * This sets the field defaults: an empty name, no parent error, ACCOUNT type, no parent, posting
 * allowed and unlocked. It does not touch the baseline.
 */
private fun resetForm(
    accountName: FieldStates,
    parentAccountError: MutableState<String>,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>
) {
    accountName.clearField()
    parentAccountError.value = ""
    detailType.value = DetailType.ACCOUNT
    referenceAccountId.value = null
    referenceAccountName.value = ""
    allowDocument.value = true
    chartLocked.value = false
}

/**
 * The baseline is recorded with a null id. In create mode hasFormChanges builds the live request
 * with the route id, which is also null, so an untouched form compares equal.
 */
private fun resetFormToDefaults(
    accountName: FieldStates,
    parentAccountError: MutableState<String>,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?
) {
    resetForm(
        accountName = accountName,
        parentAccountError = parentAccountError,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked
    )
    updateBaseline(
        originalAccountSnapshot = originalAccountSnapshot,
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = null
    )
}

/**
 * The loaded values are copied into the fields first, and then the baseline is taken with the
 * loaded account's own id. An untouched form matches it when that id equals the route id that
 * hasFormChanges uses. A missing parent name becomes "" in the field and null in the baseline.
 */
private fun populateForm(
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>,
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?,
    account: AccountOperationRequest
) {
    accountName.updateText(account.name)
    detailType.value = account.detailType
    referenceAccountId.value = account.accountParentId
    referenceAccountName.value = account.accountParentName ?: ""
    allowDocument.value = account.isSelectable
    chartLocked.value = account.isLocked
    updateBaseline(
        originalAccountSnapshot = originalAccountSnapshot,
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = account.accountId
    )
}

private fun validateForm(
    accountName: FieldStates,
    pleaseEnterAccountNameString: String,
    referenceAccountId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String>,
    referenceAccountNotAllowedForMainGroupString: String,
    pleaseSelectReferenceAccountString: String,
    accountId: Long?,
    referenceAccountCannotBeCurrentString: String
): Boolean {
    val name = accountName.textField.value.text.trim()
    if (name.isEmpty()) {
        accountName.error.value = pleaseEnterAccountNameString
        accountName.focusRequester.requestFocus()
        return false
    }
    accountName.error.value = ""
    val parentId = referenceAccountId.value
    // An edited account without a parent is a main group and must stay without one
    val isRootAccount = isEdit && (initialAccount?.accountParentId == null)
    if (isRootAccount) {
        if (parentId != null) {
            parentAccountError.value = referenceAccountNotAllowedForMainGroupString
            return false
        }
        parentAccountError.value = ""
        return true
    }
    if (parentId == null) {
        parentAccountError.value = pleaseSelectReferenceAccountString
        return false
    }
    if (isEdit && accountId != null && parentId == accountId) {
        parentAccountError.value = referenceAccountCannotBeCurrentString
        return false
    }
    parentAccountError.value = ""
    return true
}

private fun submitForm(
    canSubmit: Boolean,
    accountId: Long?,
    isEdit: Boolean,
    onUpdate: (AccountOperationRequest) -> Unit,
    onSubmit: (AccountOperationRequest) -> Unit,
    accountName: FieldStates,
    pleaseEnterAccountNameString: String,
    referenceAccountId: MutableState<Long?>,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String>,
    referenceAccountNotAllowedForMainGroupString: String,
    pleaseSelectReferenceAccountString: String,
    referenceAccountCannotBeCurrentString: String,
    detailType: MutableState<DetailType?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>
) {
    if (!canSubmit) return
    if (!validateForm(
        accountName = accountName,
        pleaseEnterAccountNameString = pleaseEnterAccountNameString,
        referenceAccountId = referenceAccountId,
        isEdit = isEdit,
        initialAccount = initialAccount,
        parentAccountError = parentAccountError,
        referenceAccountNotAllowedForMainGroupString = referenceAccountNotAllowedForMainGroupString,
        pleaseSelectReferenceAccountString = pleaseSelectReferenceAccountString,
        accountId = accountId,
        referenceAccountCannotBeCurrentString = referenceAccountCannotBeCurrentString
    )) return
    val request = buildAccountRequest(
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = accountId
    )
    if (isEdit) onUpdate(request) else onSubmit(request)
}

private fun hasFormChanges(
    originalAccountSnapshot: MutableState<AccountOperationRequest?>,
    accountId: Long?,
    accountName: FieldStates,
    detailType: MutableState<DetailType?>,
    referenceAccountId: MutableState<Long?>,
    referenceAccountName: MutableState<String>,
    allowDocument: MutableState<Boolean>,
    chartLocked: MutableState<Boolean>
): Boolean {
    // With no baseline, such as while an edit is still loading, nothing counts as a change and
    // leaving skips the dialog.
    val baseline = originalAccountSnapshot.value ?: return false
    val current = buildAccountRequest(
        accountId = accountId,
        accountName = accountName,
        detailType = detailType,
        referenceAccountId = referenceAccountId,
        referenceAccountName = referenceAccountName,
        allowDocument = allowDocument,
        chartLocked = chartLocked,
        overrideId = accountId
    )
    // Any difference in the trimmed name, type, parent id, parent name, posting flag or lock flag
    // reports unsaved changes.
    return current != baseline
}

// Saves the snapshot as JSON; a blank or unreadable string restores to null
private fun operationAccountSnapshotSaver() = formStringSaver(
    { state: MutableState<AccountOperationRequest?> ->
        state.value?.let { localJson.encodeToString(AccountOperationRequest.serializer(), it) } ?: ""
    },
    { encoded: String ->
        mutableStateOf(
            encoded
                .takeIf { it.isNotBlank() }
                ?.let { saved ->
                    runCatching { localJson.decodeFromString(AccountOperationRequest.serializer(), saved) }
                        .getOrNull()
                }
        )
    }
)

/**
 * The item takes all of the grid's columns, so it fills a whole row. The scope argument is not
 * read.
 */
private fun operationAccountItemSpan(columns: Int, scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(columns)

/**
 * The name field is limited to 50 characters and moves focus onward with the Next action. It shows
 * the FieldStates error text and uses its focus requester.
 */
@Composable
private fun operationAccountNameItem(nameField: FieldStates, scope: LazyGridItemScope) {
    val label = stringResource(TextKey.Name)
    val leadingIcon = PhosphorIcons.Duotone.ListStar
    CustomTextField(
        value = nameField.textField.value,
        onValueChange = { fieldValue ->
            nameField.textField.value = fieldValue
        },
        // Clearing keeps the current selection and composition, only the text is emptied.
        onClear = { fieldValue ->
            nameField.textField.value = fieldValue.copy(text = "")
        },
        label = label,
        maxLength = 50,
        leadingIcon = leadingIcon,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        focusRequester = nameField.focusRequester,
        errorMessage = nameField.error.value,
        showSuffixText = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

private fun operationAccountSelectDetailType(index: Long, selectedDetailType: MutableState<DetailType>) {
    selectedDetailType.value = DetailType.entries[index.toInt()]
}

// ============================================
// 🚀 HELPER FUNCTIONS FOR ACCOUNT OPERATIONS
// ============================================

private fun validateAccountForm(
    name: String,
    type: String,
    code: String,
    nameError: MutableState<String?>,
    typeError: MutableState<String?>,
    codeError: MutableState<String?>,
    parentId: Long?,
    parentErrorState: MutableState<String?>,
    isSubsidiary: Boolean,
): Boolean {
    var isValid = true

    // اعتبارسنجی نام زیرشاخه
    if (name.trim().isEmpty()) {
        nameError.value = "نام زیرشاخه الزامی است"
        isValid = false
    } else {
        nameError.value = null
    }

    // اعتبارسنجی نوع زیرشاخه
    if (type.isEmpty()) {
        typeError.value = "انواع زیر شاخه الزامی است"
        isValid = false
    } else {
        typeError.value = null
    }

    // اعتبارسنجی کد زیرشاخه
    if (code.trim().isEmpty()) {
        codeError.value = "کد زیرشاخه الزامی است"
        isValid = false
    } else {
        codeError.value = null
    }

    // اعتبارسنجی حساب معین والد
    if (isSubsidiary && parentId == null) {
        parentErrorState.value = "انتخاب حساب معین الزامی است"
        isValid = false
    } else {
        parentErrorState.value = null
    }

    return isValid
}

// Grid content of the account form: name, detail type, parent account and document items.
private fun LazyGridScope.operationAccountItems(
    columnCount: Int,
    nameField: FieldStates,
    selectedDetailType: MutableState<String>,
    detailTypeItems: SnapshotStateList<String>,
    detailTypeTitles: Map<String, String>,
    selectedParentId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String?>,
    selectedParentName: MutableState<String>,
    emptyDropdownItems: SnapshotStateList<String>,
    accountChooserKey: String,
    allowDocument: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
) {
    // Only the name spans the full row. With two columns the type and parent dropdowns share the
    // second row and the checkboxes start the third. With one column every item has its own row.
    item(span = { gridCellSpan(columnCount, this) }) {
        nameItem(nameField = nameField)
    }

    item {
        detailTypeItem(
            selectedDetailType = selectedDetailType,
            detailTypeItems = detailTypeItems,
            detailTypeTitles = detailTypeTitles,
        )
    }

    item {
        parentItem(
            selectedParentId = selectedParentId,
            isEdit = isEdit,
            initialAccount = initialAccount,
            parentAccountError = parentAccountError,
            selectedParentName = selectedParentName,
            emptyDropdownItems = emptyDropdownItems,
            accountChooserKey = accountChooserKey,
        )
    }

    item {
        documentItem(
            allowDocument = allowDocument,
            isLocked = isLocked,
        )
    }
}

/**
 * The grid, a scrollbar pinned to the top end and a loading overlay are stacked in one Box. The
 * overlay is active only while an edit is loading its detail. Horizontal padding is 40dp with two
 * columns and 20dp with one.
 */
@Composable
private fun ColumnScope.operationAccountBody(
    columnCount: Int,
    gridState: LazyGridState,
    nameField: FieldStates,
    selectedDetailType: MutableState<String>,
    detailTypeItems: SnapshotStateList<String>,
    detailTypeTitles: Map<String, String>,
    selectedParentId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String?>,
    selectedParentName: MutableState<String>,
    accountChooserKey: String,
    emptyDropdownItems: SnapshotStateList<String>,
    allowDocument: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
    isDetailLoading: Boolean,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            modifier = Modifier.fillMaxSize().padding(bottom = 10.dp),
            state = gridState,
            contentPadding =
                PaddingValues(
                    horizontal = if (columnCount == 2) 40.dp else 20.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            operationAccountItems(
                columnCount = columnCount,
                nameField = nameField,
                selectedDetailType = selectedDetailType,
                detailTypeItems = detailTypeItems,
                detailTypeTitles = detailTypeTitles,
                selectedParentId = selectedParentId,
                isEdit = isEdit,
                initialAccount = initialAccount,
                parentAccountError = parentAccountError,
                selectedParentName = selectedParentName,
                emptyDropdownItems = emptyDropdownItems,
                accountChooserKey = accountChooserKey,
                allowDocument = allowDocument,
                isLocked = isLocked,
            )
        }

        MyLazyGridScrollbar(state = gridState, modifier = Modifier.align(Alignment.TopEnd))

        OperationLoadingOverlay(
            isLoading = isEdit && isDetailLoading,
        )
    }
}

// Adapters: the pieces above call the settled components and their own parts under other names and
// shapes; each form below hands on to the one that does the job.

private val TextKey.Companion.Name: TextKey get() = TextKey.name

/**
 * This shortcut lets callers write name.value.text for the name field's current text, as the
 * header and submit code do.
 */
private val FieldStates.value: TextFieldValue get() = textField.value

// A state seen through another type: reads map from the source, writes map back to it.
private class MappedState<S, T>(
    private val source: MutableState<S>,
    private val read: (S) -> T,
    private val write: (T) -> S,
) : MutableState<T> {
    /**
     * Each read converts the source's current value, so Compose tracks reads of the source itself.
     * Each write converts back and stores the result in the source, which remains the only holder.
     * With the detail-type mapping, BANK reads as "BANK", writing "CONTACT" stores CONTACT, and an
     * unknown key stores null.
     */
    override var value: T
        get() = read(source.value)
        set(value) {
            source.value = write(value)
        }

    /**
     * These support destructuring as val (value, setter) = state, as MutableState requires. The
     * setter writes through the mapped value.
     */
    override fun component1(): T = value

    override fun component2(): (T) -> Unit = { value = it }
}

/**
 * The check button tests, in order: an empty name shows a snackbar, a missing parent in create
 * mode sets the parent error, and a parent equal to the account itself in edit mode sets the
 * self-reference error. Otherwise onSubmit runs only if no parent error is showing. In create mode
 * with no parent, the first tap sets the error and later taps do nothing until choosing a parent
 * clears it.
 */
@Composable
private fun ColumnScope.OperationAccountHeader(
    isEdit: Boolean,
    onHistory: () -> Unit,
    onSubmit: () -> Unit,
    isSubmitEnabled: Boolean,
    accountName: String,
    detailType: DetailType?,
    parentAccountId: Long?,
    parentAccountError: String,
    pleaseEnterAccountName: String,
    currentAccountId: Long?,
    referenceAccountCannotBeCurrent: String,
    mainGroupAllowUncheckError: String,
    pleaseSelectReferenceAccount: String,
    setParentAccountError: (String) -> Unit,
    allowDocument: Boolean,
    isLocked: Boolean,
) {
    val snackBar = LocalSnackBarHostState.current
    AppBarWithCenteredIconContent(
        title = if (isEdit) stringResource(TextKey.edit_account) else stringResource(TextKey.new_account),
        icon = PhosphorIcons.Duotone.ListStar,
        onBackClick = onHistory,
        showMoreButton = true,
        moreButtons = {
            AppBarButton(
                icon = PhosphorIcons.Bold.Check,
                iconSize = 18.dp,
                enabled = isSubmitEnabled,
                onClick = {
                    when {
                        accountName.isEmpty() ->
                            snackBar.showErrorSnackbar(pleaseEnterAccountName, duration = StackedSnackbarDuration.Short)
                        !isEdit && parentAccountId == null -> setParentAccountError(pleaseSelectReferenceAccount)
                        isEdit && currentAccountId != null && parentAccountId == currentAccountId ->
                            setParentAccountError(referenceAccountCannotBeCurrent)
                        parentAccountError.isEmpty() -> onSubmit()
                    }
                },
            )
        },
    )
}

@Composable
private fun ColumnScope.OperationAccountBody(
    columnCount: Int,
    listState: LazyGridState,
    name: FieldStates,
    detailType: MutableState<DetailType?>,
    detailTypeTitleMap: Map<DetailType, String>,
    parentAccountId: MutableState<Long?>,
    parentAccountName: MutableState<String>,
    isEdit: Boolean,
    accountId: Long?,
    parentAccountError: MutableState<String>,
    cachedParentAccountName: String,
    reSelectAccountKey: String,
    documentListItems: SnapshotStateList<SimpleListItem>,
    mainGroupItems: SnapshotStateList<SimpleListItem>,
    initialAccount: AccountOperationRequest?,
    allowDocument: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
    isDetailLoading: Boolean,
) {
    // These adapters are remembered per state holder, so one instance lasts as long as its source
    // state.
    val detailTypeName = remember(detailType) {
        MappedState(detailType, { it?.name.orEmpty() }, { key -> DetailType.entries.firstOrNull { it.name == key } })
    }
    val errorState = remember(parentAccountError) { MappedState<String, String?>(parentAccountError, { it }, { it.orEmpty() }) }
    // The key lists are rebuilt from the item lists on each recomposition, keeping their order. A
    // key's position in this list, not the enum ordinal, becomes its id in the detail-type
    // dropdown.
    val detailTypeKeys = documentListItems.map { it.key }.toMutableStateList()
    val mainGroupKeys = mainGroupItems.map { it.key }.toMutableStateList()
    operationAccountBody(
        columnCount = columnCount,
        gridState = listState,
        nameField = name,
        selectedDetailType = detailTypeName,
        detailTypeItems = detailTypeKeys,
        detailTypeTitles = detailTypeTitleMap.mapKeys { it.key.name },
        selectedParentId = parentAccountId,
        isEdit = isEdit,
        initialAccount = initialAccount,
        parentAccountError = errorState,
        selectedParentName = parentAccountName,
        accountChooserKey = reSelectAccountKey,
        emptyDropdownItems = mainGroupKeys,
        allowDocument = allowDocument,
        isLocked = isLocked,
        isDetailLoading = isDetailLoading,
    )
}

/**
 * The layout adapter maps the form's sizes onto the shared layout. Above XL width the card is
 * 1200dp wide. Otherwise cardWidthMax is raised to at least 800dp, so the 300dp passed in becomes
 * 800dp. Content scrolling is turned off because the grid scrolls itself.
 */
@Composable
private fun PatternFormLayout(
    cardWidthMin: Dp,
    cardWidthMax: Dp,
    cardWidthMaxLarge: Dp,
    cardHeightMax: Dp,
    createHeaderLeadingContent: @Composable ColumnScope.() -> Unit,
    createScreenContent: @Composable ColumnScope.() -> Unit,
    isGlassShape: Boolean,
) = PatternFormLayout(
    topHeight = 230.dp,
    width = if (LocalWindowSize.current.width.isGreaterThan(WindowType.XL)) cardWidthMaxLarge else cardWidthMax.coerceAtLeast(800.dp),
    height = cardHeightMax,
    contentScrollable = false,
    enablePatternBackground = isGlassShape,
    topContent = createHeaderLeadingContent,
    formContent = createScreenContent,
)

/**
 * An empty error text becomes null, which the shared field reads as no error. A clear click hands
 * the field's current value to onClear, which builds the cleared value from it.
 */
@Composable
private fun CustomTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: (TextFieldValue) -> Unit,
    label: String,
    maxLength: Int,
    leadingIcon: ImageVector,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    focusRequester: FocusRequester,
    errorMessage: String,
    showSuffixText: Boolean,
    modifier: Modifier,
) = CustomTextField(
    modifier = modifier,
    value = value,
    onValueChange = onValueChange,
    label = label,
    leadingIcon = leadingIcon,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    maxLength = maxLength,
    error = errorMessage.ifEmpty { null },
    onClearClick = { onClear(value) },
)

private fun LazyGridItemSpanScope.gridCellSpan(columns: Int, scope: LazyGridItemSpanScope): GridItemSpan =
    operationAccountItemSpan(columns, scope)

@Composable
private fun LazyGridItemScope.nameItem(nameField: FieldStates) = operationAccountNameItem(nameField, this)

@Composable
private fun LazyGridItemScope.detailTypeItem(
    selectedDetailType: MutableState<String>,
    detailTypeItems: SnapshotStateList<String>,
    detailTypeTitles: Map<String, String>,
) {
    // Each key becomes an item whose id is its position, with its title or the key itself as the
    // label. With the keys in option order, a selected "CONTACT" gives selectedItemId 1. Choosing
    // id 1 writes "CONTACT" through MappedState, which stores DetailType.CONTACT. A null or
    // out-of-range id is ignored. Clearing is disabled, so a type always stays selected.
    val items = detailTypeItems.mapIndexed { index, key -> SimpleListItem(index.toLong(), key, detailTypeTitles[key] ?: key) }
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.type),
        leadingIcon = PhosphorIcons.Duotone.Tag,
        searchEnabled = false,
        allowClearSelection = false,
        items = items,
        selectedItemId = detailTypeItems.indexOf(selectedDetailType.value).takeIf { it >= 0 }?.toLong(),
        selectedItemName = detailTypeTitles[selectedDetailType.value].orEmpty(),
        onItemSelected = { id, _, _, _, _ ->
            id?.let { detailTypeItems.getOrNull(it.toInt()) }?.let { selectedDetailType.value = it }
        },
    )
}

@Composable
private fun LazyGridItemScope.parentItem(
    selectedParentId: MutableState<Long?>,
    isEdit: Boolean,
    initialAccount: AccountOperationRequest?,
    parentAccountError: MutableState<String?>,
    selectedParentName: MutableState<String>,
    emptyDropdownItems: SnapshotStateList<String>,
    accountChooserKey: String,
) {
    // The parent is chosen from the accounts dropdown, cached under the form's chooser key. A
    // selection stores the id and name and clears the error. Removing the selection clears the id
    // and name but leaves any error to the effect that watches the parent id.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.reference_account),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        errorMessage = parentAccountError.value?.ifEmpty { null },
        dropdownType = DropdownType.ACCOUNTS,
        selectedItemId = selectedParentId.value,
        selectedItemName = selectedParentName.value,
        onItemSelected = { id, name, _, _, _ ->
            selectedParentId.value = id
            selectedParentName.value = name
            parentAccountError.value = ""
        },
        onRemoveSelectedItem = {
            selectedParentId.value = null
            selectedParentName.value = ""
        },
        cacheKey = accountChooserKey,
    )
}

/**
 * The first card toggles whether entries may be posted to the account, which becomes isSelectable.
 * The second toggles the lock flag.
 */
@Composable
private fun LazyGridItemScope.documentItem(allowDocument: MutableState<Boolean>, isLocked: MutableState<Boolean>) {
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        CheckableCard(
            title = stringResource(TextKey.allow_journal_entry_posting),
            icon = PhosphorIcons.Duotone.SealCheck,
            isChecked = allowDocument.value,
            onCheckedChange = { allowDocument.value = it },
        )
        CheckableCard(
            title = stringResource(TextKey.lock),
            icon = PhosphorIcons.Duotone.Lock,
            isChecked = isLocked.value,
            onCheckedChange = { isLocked.value = it },
        )
    }
}
