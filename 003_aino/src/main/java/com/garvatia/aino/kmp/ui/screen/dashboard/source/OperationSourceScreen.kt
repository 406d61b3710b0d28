/*
 * Builds the add and edit screen for a money source of type bank, cash box or wallet, backed by
 * SourceViewModel. OperationSourceScreen loads the source's detail when an id is given and reacts
 * to add and edit results with navigation, snackbars and form resets. It passes plain values and
 * callbacks down a chain of small forwarding functions to the public OperationSourceContent. That
 * composable owns the field states, the selected type, bank and default flag, and a saved baseline
 * request; comparing a freshly built request with that baseline decides whether back opens the
 * unsaved-changes dialog. On save, validateForm runs, buildSourceRequest makes the request, and it
 * goes to addSource or editSource after the submitted type is recorded for the snackbar text,
 * while the private functions at the end map this file's argument names and orders onto the shared
 * components.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.ui.utils.handleState
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.rememberFirstVisitGuidedTour
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourHost
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.BankScreen
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.platform.PlatformBackHandler
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.utils.localJson
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.SelectionFilterChip
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import com.garvatia.aino.platform.getBankDetails
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.IconButton
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.adamglin.phosphoricons.duotone.Vault
import com.adamglin.phosphoricons.duotone.Wallet
import com.adamglin.phosphoricons.duotone.DeviceMobile
import com.adamglin.phosphoricons.duotone.SealCheck
import com.garvatia.aino.kmp.ui.component.CheckableCard
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.phosphoricons.duotone.User
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.platform.MyLazyGridScrollbar
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.adamglin.phosphoricons.duotone.CashRegister
import com.adamglin.phosphoricons.duotone.CreditCard
import com.adamglin.phosphoricons.duotone.TreeStructure

/**
 * Lets rememberSaveable keep the form baseline (formSnapshot in OperationSourceContent) as one
 * JSON string, using encodeSourceSnapshot to write it and decodeSourceSnapshot to read it back. A
 * null baseline is written as an empty string and read back as null, so the no-baseline state also
 * survives restoration.
 */
private val operationSourceSnapshotSaver: Saver<MutableState<SourceOperationRequest?>, String> = formStringSaver(
    save = { encodeSourceSnapshot(this, it) },
    restore = { raw -> decodeSourceSnapshot(raw) },
)

/**
 * Entry point of the screen. A null sourceId means a new source and a non-null id means editing
 * that source: isEdit is derived as sourceId != null further down. A non-null sourceType fixes the
 * type so the form shows no type chips, and isDialog is passed through to the form.
 */
@Composable
fun OperationSourceScreen(
    sourceId: Long? = null,
    sourceType: SourceType? = null,
    viewModel: SourceViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false,
) {
    // The types the current access profile may save. The form shows chips only for these as
    // enabled, and in add mode it moves a selection that falls outside this set back to the
    // default type.
    val allowedSourceTypes = allowedSourceSaveTypes(businessValue.accessProfile)
    // The type whose guided tour is used is picked in order: the type from the caller, then
    // whatever firstAllowedSourceType returns for the allowed set, then BANK if that is null too.
    val guidedTourSourceType = sourceType
        ?: firstAllowedSourceType(allowedSourceTypes)
        ?: SourceType.BANK
    // The tour id depends on the type picked above, the tour is tied to the business id, and its
    // step count is the number of SourceTourTarget entries. The last argument is true only when no
    // sourceId is given, that is, when adding.
    val guidedTour = rememberFirstVisitGuidedTour(
        sourceGuidedTourId(guidedTourSourceType),
        businessValue.businessId,
        SourceTourTarget.entries.size,
        sourceId == null,
    )

    // Delegated reads of the view model's add, edit and detail states; each change to them
    // recomposes this screen and re-runs the matching Result block below.
    val addSourceData by viewModel.addSourceData
    val editSourceData by viewModel.editSourceData
    val sourceDetailData by viewModel.sourceDetailData
    // Holds the loaded source for the edit form. It is keyed on sourceId, so switching to another
    // id starts again from null instead of showing the previous source.
    val sourceDetail = remember(sourceId) {
        mutableStateOf<SourceOperationRequest?>(null)
    }
    // Loading flags. The detail flag resets when the id changes, and the save flag resets when the
    // id or the route type changes; handleState calls below are made on these flags.
    val isDetailLoading = remember(sourceId) { mutableStateOf(false) }
    val isSaveLoading = remember(sourceId, sourceType) { mutableStateOf(false) }
    // Counts adds that finished without returning to a waiting dropdown. It is saveable so the
    // count survives recreation, and each increment makes OperationSourceContent clear the form
    // for another entry.
    val formResetKey = rememberSaveable(sourceId, sourceType) { mutableStateOf(0) }
    // Type of the last request sent to the view model, written by the onSubmit and onUpdate
    // callbacks just before they call addSource or editSource, so the success snackbar names the
    // type that was actually saved.
    val submittedSourceType = remember(sourceId, sourceType) {
        mutableStateOf<SourceType?>(null)
    }

    // Picks the word used in the snackbar: the submitted type first, then the loaded source's
    // type, then the route type. For example, a submitted CASH gives the cashbox text, while BANK
    // or no type at all gives the bank text.
    val submittedSourceName = when (submittedSourceType.value ?: sourceDetail.value?.type ?: sourceType) {
        SourceType.CASH -> stringResource(TextKey.cashbox)
        SourceType.WALLET -> stringResource(TextKey.wallet)
        else -> stringResource(TextKey.bank)
    }
    // Resolved during composition so the result callbacks below, which show snackbars, can use
    // plain strings.
    val sourceCreatedString = stringResource(TextKey.item_created, submittedSourceName)
    val sourceUpdatedString = stringResource(TextKey.item_edited, submittedSourceName)
    val sourceLoadFailedString = stringResource(TextKey.money_source_load_failed)

    // Runs once on entry and clears old add/edit results before the result effects below read
    // them, so an earlier success is not handled again (navigation or snackbar).
    remember { viewModel.clearSourceOperations() }
    // On the first composition in add mode, drops any detail left in the view model and the local
    // copy, so the form does not start from a previously loaded source.
    LaunchedEffect(Unit) {
        if (sourceId == null) {
            viewModel.clearSourceDetail()
            sourceDetail.value = null
        }
    }
    // Re-runs whenever sourceId changes. An id starts loading that source's detail, and no id
    // clears the detail the same way as the entry effect above.
    LaunchedEffect(sourceId) {
        if (sourceId != null) {
            viewModel.getSourceOperationData(sourceId)
        } else {
            viewModel.clearSourceDetail()
            sourceDetail.value = null
        }
    }

    // handleState is called on the detail loading flag with the current state. A success stores
    // the loaded request. An empty or failed result stores null, and a failure also shows a short
    // error snackbar; the edit form then keeps its fields empty and takes an empty baseline once
    // the loading flag is false.
    sourceDetailData.Result { state ->
        isDetailLoading.handleState(
            state,
            onEmpty = { sourceDetail.value = null },
            onSuccess = { sourceDetail.value = it.data },
            onError = {
                sourceDetail.value = null
                mySnackBar.showErrorSnackbar(sourceLoadFailedString, duration = StackedSnackbarDuration.Short)
            },
        )
    }

    // Add results drive the save loading flag. Only the success branch is handled here, and after
    // any success the operations are cleared so the same success is not acted on again when this
    // block re-runs.
    addSourceData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                // Hands the new source back to a waiting dropdown; otherwise the form is reset for another entry.
                val handledResult = sendDropdownResultIfNeeded(
                    mainNavController,
                    DropdownType.SOURCES,
                    it.data?.id,
                )
                if (handledResult) {
                    // A dropdown that asked for a new source has received its id, so the screen
                    // returns to it instead of staying open.
                    mainNavController.navigateUp()
                } else {
                    // Incrementing the key, for example from 0 to 1, makes the reset effect in
                    // OperationSourceContent see a key it has not yet applied. That effect clears
                    // the fields, takes a fresh baseline and scrolls the grid to the top.
                    formResetKey.value = formResetKey.value + 1
                }
                mySnackBar.showSuccessSnackbar(sourceCreatedString, duration = StackedSnackbarDuration.Short)
                viewModel.clearSourceOperations()
            },
        )
    }

    // An edit success always leaves the screen, then shows the edited message and clears the
    // operations so this success is not handled twice.
    editSourceData.Result { state ->
        isSaveLoading.handleState(
            state,
            onSuccess = {
                mainNavController.navigateUp()
                mySnackBar.showSuccessSnackbar(sourceUpdatedString, duration = StackedSnackbarDuration.Short)
                viewModel.clearSourceOperations()
            },
        )
    }

    // The scope is given the name "source" and the pair of id and route type, so a different id or
    // type produces a different pair.
    OperationFormStateScope("source", sourceId to sourceType) {
        // MutableStates are passed down rather than their values; operationSourceScreenContent
        // reads them, so only that level recomposes when a flag or the loaded source changes.
        operationSourceFormContent(
            mainNavController,
            viewModel,
            submittedSourceType,
            sourceId,
            sourceDetail,
            isSaveLoading,
            isDetailLoading,
            sourceType,
            allowedSourceTypes,
            isDialog,
            guidedTour,
            guidedTourSourceType,
            formResetKey,
        )
    }
}

/**
 * The form itself. It keeps every field's state and decides between two paths. In edit mode it
 * fills the fields once from initialSource; in add mode it resets them whenever formResetKey moves
 * to a value it has not applied yet. It never calls the view model; saving and leaving go through
 * onSubmit, onUpdate and onBackClick.
 */
@Composable
fun OperationSourceContent(
    onBackClick: () -> Unit = {},
    onSubmit: (SourceOperationRequest) -> Unit = {},
    onUpdate: (SourceOperationRequest) -> Unit = {},
    isEdit: Boolean = false,
    sourceId: Long? = null,
    initialSource: SourceOperationRequest? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    sourceType: SourceType? = null,
    allowedSourceTypes: Set<SourceType> = sourceTypeSaveOrder.toSet(),
    isDialog: Boolean = false,
    guidedTourState: GuidedTourState? = null,
    guidedTourSourceType: SourceType? = sourceType ?: SourceType.BANK,
) {
    // Validation messages resolved here because validateForm runs outside composition, from the
    // save button's click.
    val sourceNameRequired = stringResource(TextKey.money_source_name_required)
    val sourceLogoRequired = stringResource(TextKey.select_the_money_source_logo)
    val invalidAccountingCode = stringResource(TextKey.accounting_code_is_not_valid)
    // One FieldStates per input. posNumberState is passed under the name cartHolderName or
    // cartHolderNameState in several calls below; it is this same POS number field.
    var accountingCodeState = rememberTextField()
    var sourceNameState = rememberTextField()
    var branchCodeState = rememberTextField()
    var accountNumberState = rememberTextField()
    var cardNumberState = rememberTextField()
    var shebaState = rememberTextField()
    var accountOwnerNameState = rememberTextField()
    var posNumberState = rememberTextField()
    var internetBankIdentityState = rememberTextField()
    var paymentSwitchNumberState = rememberTextField()
    var terminalIdState = rememberTextField()
    var acceptorMerchantCodeState = rememberTextField()
    var remarkState = rememberTextField()
    // When the caller fixed the type, the chips are hidden and resetForm leaves the selection
    // alone.
    val lockedSourceType = sourceType != null
    // A string key for the allowed set, so the remembers and effects below re-run when the set's
    // contents change. For example {BANK, CASH} becomes "BANK|CASH"; the key follows the set's
    // iteration order.
    val allowedTypesKey = allowedSourceTypes.joinToString("|") { it.name }
    // Recomputed only when the route type or the allowed set changes. A fixed route type always
    // wins over the allowed set.
    val defaultSourceType = remember(sourceType, allowedTypesKey) {
        sourceType ?: allowedSourceTypes.firstAllowedSourceType() ?: SourceType.BANK
    }
    // Survives recreation, but starts again from the default when the route type or the allowed
    // set changes, because both are keys of this rememberSaveable.
    var selectedSourceTypeRaw by rememberSaveable(sourceType, allowedTypesKey) { mutableStateOf(defaultSourceType) }
    // Bank choice, default flag and bank dialog visibility are saveable, so a rotation keeps a
    // picked bank and an open picker.
    var selectedBankRaw by rememberSaveable { mutableStateOf<BankName?>(null) }
    var isDefaultSource by rememberSaveable { mutableStateOf(false) }
    val showBankDialog = rememberSaveable { mutableStateOf(false) }

    // The baseline request used for change detection. Null means no baseline, and then
    // hasFormChanges reports no changes, so back leaves without asking.
    var formSnapshot by rememberSaveable(saver = operationSourceSnapshotSaver) { mutableStateOf<SourceOperationRequest?>(null) }
    // The last formResetKey the add path has applied. Because it is saveable, after recreation it
    // already equals formResetKey, so the reset effect skips and does not wipe restored input.
    var appliedNewSourceResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    // Records "edit:<id>" once a loaded source has been copied into the fields, so later
    // recompositions or a recreation do not overwrite the user's edits with the loaded values
    // again.
    var appliedLoadedSourceKey by rememberSaveable { mutableStateOf<String?>(null) }
    val gridState = rememberLazyGridState()
    // Keeps digits only, for example "12-34 56" becomes "123456". It is used both when the card
    // field is typed into and when requests are built, so the field and the baseline agree.
    val normalizeCardNumber: (String) -> String = { input -> input.filter { it.isDigit() } }

    // Clears the form for a new source. With syncBaseline true it also drops the chosen bank and
    // takes the empty form as the new baseline; with false it keeps the bank and leaves the
    // baseline as it is.
    fun resetFormToDefaults(syncBaseline: Boolean) {
        resetForm(
            lockedSourceType = lockedSourceType,
            selectedSourceTypeRaw = { selectedSourceTypeRaw },
            onSelectedSourceTypeRawChange = { selectedSourceTypeRaw = it },
            defaultSourceType = defaultSourceType,
            onSelectedBankRawChange = { selectedBankRaw = it },
            onIsDefaultSourceChange = { isDefaultSource = it },
            accountingCodeState = accountingCodeState,
            sourceNameState = sourceNameState,
            branchCodeState = branchCodeState,
            accountNumberState = accountNumberState,
            cardNumberState = cardNumberState,
            shebaState = shebaState,
            accountOwnerNameState = accountOwnerNameState,
            posNumberState = posNumberState,
            internetBankIdentityState = internetBankIdentityState,
            paymentSwitchNumberState = paymentSwitchNumberState,
            terminalIdState = terminalIdState,
            acceptorMerchantCodeState = acceptorMerchantCodeState,
            remarkState = remarkState,
            clearSelectedBank = syncBaseline,
        )
        // The baseline is built from the fields just cleared, so the empty form compares as
        // unchanged and leaving it asks nothing.
        if (syncBaseline) {
            updateBaseline(
                formSnapshot = { formSnapshot },
                onFormSnapshotChange = { formSnapshot = it },
                sourceId = sourceId,
                accountingCode = accountingCodeState,
                sourceName = sourceNameState,
                branchCode = branchCodeState,
                accountNumber = accountNumberState,
                normalizeCardNumber = normalizeCardNumber,
                cardNumber = cardNumberState,
                sheba = shebaState,
                accountOwnerName = accountOwnerNameState,
                cartHolderName = posNumberState,
                internetBankIdentity = internetBankIdentityState,
                paymentSwitchNumber = paymentSwitchNumberState,
                terminalId = terminalIdState,
                acceptorMerchantCode = acceptorMerchantCodeState,
                remark = remarkState,
                selectedSourceTypeRaw = { selectedSourceTypeRaw },
                selectedBankRaw = { selectedBankRaw },
                isDefaultSource = isDefaultSource,
                resetSourceId = sourceId,
            )
        }
    }

    // Add-mode reset, keyed on edit mode and the reset counter.
    LaunchedEffect(isEdit, formResetKey) {
        // Skips in edit mode, and skips when this counter value was already applied, for example
        // after recreation, since both values are saved.
        if (isEdit || appliedNewSourceResetKey == formResetKey) return@LaunchedEffect
        // On the first pass the key is 0, so fields are cleared but the bank is kept and no
        // baseline is taken; from 1 onward the bank is dropped and a baseline is recorded.
        resetFormToDefaults(syncBaseline = formResetKey > 0)
        if (formResetKey > 0) {
            // Only after a repeated entry does the grid jump back to the first row; the first pass
            // leaves the scroll position alone.
            gridState.scrollToItem(0)
        }
        // Marks this counter value as applied, and forgets any loaded-source key so a later edit
        // load would fill the fields again.
        appliedNewSourceResetKey = formResetKey
        appliedLoadedSourceKey = null
    }

    // A type given by the caller always overrides the selection, including one restored from saved
    // state.
    LaunchedEffect(sourceType) {
        if (sourceType != null) {
            selectedSourceTypeRaw = sourceType
        }
    }

    // In add mode with a free type, when the allowed set changes, a selection outside it falls
    // back to the default type. For example, WALLET selected and the allowed set becoming {BANK}
    // gives the default, BANK.
    LaunchedEffect(defaultSourceType, allowedTypesKey, isEdit) {
        if (!isEdit && !lockedSourceType && selectedSourceTypeRaw !in allowedSourceTypes) {
            selectedSourceTypeRaw = defaultSourceType
        }
    }

    // Edit-mode load, re-run when the loaded source's id, the loading flag or edit mode changes.
    LaunchedEffect(initialSource?.sourceId, isDetailLoading, isEdit) {
        if (!isEdit) return@LaunchedEffect
        // Uses the loaded source's id, else the route id, else the text "missing", so for id 42
        // the key is "edit:42".
        val loadedSourceKey = "edit:${initialSource?.sourceId ?: sourceId ?: "missing"}"
        if (appliedLoadedSourceKey == loadedSourceKey) return@LaunchedEffect
        val source = initialSource
        // Fills the fields only once the data is present and loading has ended, then records the
        // key so this source is not applied again.
        if (source != null && !isDetailLoading) {
            populateForm(
                source = source,
                sourceId = sourceId,
                normalizeCardNumber = normalizeCardNumber,
                onSelectedSourceTypeRawChange = { selectedSourceTypeRaw = it },
                onSelectedBankRawChange = { selectedBankRaw = it },
                onIsDefaultSourceChange = { isDefaultSource = it },
                accountingCodeState = accountingCodeState,
                sourceNameState = sourceNameState,
                branchCodeState = branchCodeState,
                accountNumberState = accountNumberState,
                cardNumberState = cardNumberState,
                shebaState = shebaState,
                accountOwnerNameState = accountOwnerNameState,
                cartHolderNameState = posNumberState,
                internetBankIdentityState = internetBankIdentityState,
                paymentSwitchNumberState = paymentSwitchNumberState,
                terminalIdState = terminalIdState,
                acceptorMerchantCodeState = acceptorMerchantCodeState,
                remarkState = remarkState,
                onFormSnapshotChange = { formSnapshot = it },
            )
            appliedLoadedSourceKey = loadedSourceKey
        } else if (!isDetailLoading && formSnapshot == null) {
            resetForm(
                lockedSourceType = lockedSourceType,
                selectedSourceTypeRaw = { selectedSourceTypeRaw },
                onSelectedSourceTypeRawChange = { selectedSourceTypeRaw = it },
                defaultSourceType = defaultSourceType,
                onSelectedBankRawChange = { selectedBankRaw = it },
                onIsDefaultSourceChange = { isDefaultSource = it },
                accountingCodeState = accountingCodeState,
                sourceNameState = sourceNameState,
                branchCodeState = branchCodeState,
                accountNumberState = accountNumberState,
                cardNumberState = cardNumberState,
                shebaState = shebaState,
                accountOwnerNameState = accountOwnerNameState,
                posNumberState = posNumberState,
                internetBankIdentityState = internetBankIdentityState,
                paymentSwitchNumberState = paymentSwitchNumberState,
                terminalIdState = terminalIdState,
                acceptorMerchantCodeState = acceptorMerchantCodeState,
                remarkState = remarkState,
            )
            updateBaseline(
                formSnapshot = { formSnapshot },
                onFormSnapshotChange = { formSnapshot = it },
                sourceId = sourceId,
                accountingCode = accountingCodeState,
                sourceName = sourceNameState,
                branchCode = branchCodeState,
                accountNumber = accountNumberState,
                normalizeCardNumber = normalizeCardNumber,
                cardNumber = cardNumberState,
                sheba = shebaState,
                accountOwnerName = accountOwnerNameState,
                cartHolderName = posNumberState,
                internetBankIdentity = internetBankIdentityState,
                paymentSwitchNumber = paymentSwitchNumberState,
                terminalId = terminalIdState,
                acceptorMerchantCode = acceptorMerchantCodeState,
                remark = remarkState,
                selectedSourceTypeRaw = { selectedSourceTypeRaw },
                selectedBankRaw = { selectedBankRaw },
                isDefaultSource = isDefaultSource,
                resetSourceId = sourceId,
            )
        }
    }

    // Runs on every type change and on the first composition. Leaving BANK drops the bank and
    // empties the ten bank-only fields, while the accounting code, name, description and default
    // flag keep their values. Selecting BANK clears nothing.
    LaunchedEffect(selectedSourceTypeRaw) {
        if (selectedSourceTypeRaw != SourceType.BANK) {
            selectedBankRaw = null
            clearField(branchCodeState)
            clearField(accountNumberState)
            clearField(cardNumberState)
            clearField(shebaState)
            clearField(accountOwnerNameState)
            clearField(posNumberState)
            clearField(internetBankIdentityState)
            clearField(paymentSwitchNumberState)
            clearField(terminalIdState)
            clearField(acceptorMerchantCodeState)
        }
    }

    // canSubmitOperationForm combines save loading, edit mode, detail loading and whether a loaded
    // source exists; its result enables the save button.
    val canSubmit = canSubmitOperationForm(isSaveLoading, isEdit, isDetailLoading, initialSource != null)

    // The lambda rebuilds a request from the current fields and compares it with the baseline each
    // time the handler asks. Confirming the discard calls onBackClick.
    val discardChangesState = rememberUnsavedChangesHandler(
        hasUnsavedChanges = {
            hasFormChanges(
                formSnapshot = { formSnapshot },
                sourceId = sourceId,
                accountingCode = accountingCodeState,
                sourceName = sourceNameState,
                branchCode = branchCodeState,
                accountNumber = accountNumberState,
                normalizeCardNumber = normalizeCardNumber,
                cardNumber = cardNumberState,
                sheba = shebaState,
                accountOwnerName = accountOwnerNameState,
                cartHolderName = posNumberState,
                internetBankIdentity = internetBankIdentityState,
                paymentSwitchNumber = paymentSwitchNumberState,
                terminalId = terminalIdState,
                acceptorMerchantCode = acceptorMerchantCodeState,
                remark = remarkState,
                selectedSourceTypeRaw = { selectedSourceTypeRaw },
                selectedBankRaw = { selectedBankRaw },
                isDefaultSource = isDefaultSource,
            )
        },
        onDiscardConfirmed = onBackClick,
    )

    // The back handler is turned off while the discard dialog is showing or a guided tour runs, so
    // back presses in those states do not reach handleBackNavigation.
    val isGuidedTourActive = guidedTourState?.isActive == true
    PlatformBackHandler(enabled = !discardChangesState.isDialogVisible && !isGuidedTourActive) {
        discardChangesState.handleBackNavigation()
    }

    val windowSize = LocalWindowSize.current
    // Two grid columns only in landscape when isGreaterThan reports the width above the XL window
    // type; otherwise one column.
    val isLandscapeXL = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE &&
        LocalWindowSize.current.width.isGreaterThan(WindowType.XL)
    val formColumns = if (isLandscapeXL) 2 else 1
    // Chips are shown only when adding with no type fixed by the caller; editing never offers a
    // type change.
    val showSourceTypeSelection = !isEdit && sourceType == null

    val localizedSourceTypeTitles = mapOf(
        SourceType.BANK to stringResource(TextKey.bank),
        SourceType.CASH to stringResource(TextKey.cashbox),
        SourceType.WALLET to stringResource(TextKey.wallet),
    )

    // Header of the form. Its save action calls submitSource with the values read when the button
    // is pressed, and its back action goes through the unsaved-changes handler, like the system
    // back.
    val appBarContent: @Composable ColumnScope.() -> Unit = {
        OperationSourceTopBar(
            isEdit = isEdit,
            onBackClick = discardChangesState::handleBackNavigation,
            isSaveLoading = isSaveLoading,
            showHeaderLoading = false,
            formLoading = isDetailLoading,
            sourceType = selectedSourceTypeRaw,
            allowedSourceTypes = allowedSourceTypes,
            name = sourceNameState,
            selectedBank = selectedBankRaw,
            logoRequiredMessage = sourceLogoRequired,
            onSubmit = {
                submitSource(
                    sourceNameRequired = sourceNameRequired,
                    sourceLogoRequired = sourceLogoRequired,
                    invalidAccountingCode = invalidAccountingCode,
                    accountingCode = accountingCodeState,
                    sourceName = sourceNameState,
                    sourceType = selectedSourceTypeRaw,
                    selectedBank = selectedBankRaw,
                    branchCode = branchCodeState,
                    accountNumber = accountNumberState,
                    normalizeCardNumber = normalizeCardNumber,
                    cardNumber = cardNumberState,
                    sheba = shebaState,
                    accountOwnerName = accountOwnerNameState,
                    cartHolderName = posNumberState,
                    isDefaultSource = isDefaultSource,
                    internetBankIdentity = internetBankIdentityState,
                    paymentSwitchNumber = paymentSwitchNumberState,
                    terminalId = terminalIdState,
                    acceptorMerchantCode = acceptorMerchantCodeState,
                    remark = remarkState,
                    sourceId = sourceId,
                    isEdit = isEdit,
                    onUpdate = onUpdate,
                    onSubmit = onSubmit,
                )
            },
            canSubmit = canSubmit,
        )
    }

    // The grid of fields. State is handed over as plain values and callbacks; the grid-side
    // overload rewraps them as MutableState through CallbackState.
    val formContent: @Composable ColumnScope.() -> Unit = {
        OperationSourceFormContent(
            showSourceTypeSelection = showSourceTypeSelection,
            allowedSourceTypes = allowedSourceTypes,
            sourceTypeTitles = localizedSourceTypeTitles,
            selectedSourceType = selectedSourceTypeRaw,
            onSourceTypeSelected = { selectedSourceTypeRaw = it },
            accountingCode = accountingCodeState,
            sourceName = sourceNameState,
            onChooseBankClick = { showBankDialog.value = true },
            selectedBank = selectedBankRaw,
            branchCode = branchCodeState,
            accountNumber = accountNumberState,
            cardNumber = cardNumberState,
            sheba = shebaState,
            accountOwnerName = accountOwnerNameState,
            cartHolderName = posNumberState,
            isDefaultSource = isDefaultSource,
            onDefaultSourceCheckedChange = { isDefaultSource = it },
            internetBankIdentity = internetBankIdentityState,
            paymentSwitchNumber = paymentSwitchNumberState,
            terminalId = terminalIdState,
            acceptorMerchantCode = acceptorMerchantCodeState,
            remark = remarkState,
            isEdit = isEdit,
            isLoading = isDetailLoading,
            formColumns = formColumns,
            gridState = gridState,
            collectNumberDigits = normalizeCardNumber,
        )
    }

    // Remembered per dialog state object, so the dismiss callback keeps its identity across
    // recompositions.
    val dismissBankDialog = remember(showBankDialog) {
        { showBankDialog.value = false }
    }
    // Picking a bank writes the bank's name into the name field, stores the bank and closes the
    // picker, all through applySelectedBank.
    val onBankSelected: (BankName, BankDetails) -> Unit = { bankName, details ->
        applySelectedBank(bankName, details, sourceNameState, { selectedBankRaw = it }, showBankDialog)
    }
    // The bank picker is visible while showBankDialog is true; it is driven by the same state that
    // the name field's bank button sets.
    BankScreen(
        showBottomSheet = showBankDialog,
        onDismiss = dismissBankDialog,
        onBankSelected = onBankSelected,
    )

    // Steps follow the tour's type, falling back to BANK when that type is null.
    val sourceTourSteps = sourceGuidedTourSteps(type = guidedTourSourceType ?: SourceType.BANK)
    // Before a step is shown, its target's grid row is scrolled into view. The key must belong to
    // a SourceTourTarget entry, otherwise first throws NoSuchElementException. gridIndex takes
    // into account whether the chips row exists, and a null index means no scroll.
    val scrollSourceTourStep: suspend (String) -> Unit = { targetKey ->
        val target = SourceTourTarget.entries.first { it.key == targetKey }
        val index = target.gridIndex(showSourceTypeSelection)
        if (index != null) {
            gridState.scrollToItem(index)
        }
    }

    // The tour wraps the whole form, so its overlay covers both the header and the grid.
    GuidedTourHost(
        guidedTourState = guidedTourState,
        steps = sourceTourSteps,
        onTargetStep = scrollSourceTourStep,
    ) {
        // The form layout with fixed sizes; see OperationSourceScaffold for the values.
        OperationSourceScaffold(
            isDialog = isDialog,
            topBar = appBarContent,
            content = formContent,
        )
    }

    // The dialog is shown when the handler's state asks for it after a back attempt with unsaved
    // changes.
    UnsavedChangesDialog(state = discardChangesState)
}

/**
 * Change check that takes MutableStates directly. It returns false when no baseline exists and
 * otherwise compares the baseline with a request rebuilt from the current fields.
 */
private fun hasFormChanges(
    originalSourceSnapshot: MutableState<SourceOperationRequest?>,
    sourceId: Long?,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    selectedType: MutableState<SourceType>,
    selectedBank: MutableState<BankName?>,
    isDefault: MutableState<Boolean>,
): Boolean {
    // No baseline means no changes are reported, whatever the fields hold.
    val originalSnapshot = originalSourceSnapshot.value ?: return false
    val currentSnapshot = buildSourceRequest(
        originalSourceId = sourceId,
        accountingCodeField = accountingCodeField,
        nameField = nameField,
        branchField = branchField,
        accountNumberField = accountNumberField,
        normalizeCardNumber = normalizeCardNumber,
        cardNumberField = cardNumberField,
        shebaField = shebaField,
        accountHolderField = accountHolderField,
        posNumberField = posNumberField,
        internetBankMobileField = internetBankMobileField,
        paymentSwitchNumberField = paymentSwitchNumberField,
        paymentTerminalNumberField = paymentTerminalNumberField,
        shopAcceptorNumberField = shopAcceptorNumberField,
        descriptionField = descriptionField,
        selectedType = selectedType,
        selectedBank = selectedBank,
        isDefault = isDefault,
        sourceId = sourceId,
    )
    // Uses SourceOperationRequest's equals, so the trimmed and digit-only forms are compared:
    // adding trailing spaces to the name, for example, does not count as a change.
    return currentSnapshot != originalSnapshot
}

/**
 * Save path with guards. It stops when saving is not allowed, when adding with a type outside the
 * allowed set, or when validation fails, and only then builds the request and calls onUpdate or
 * onSubmit.
 */
private fun submitForm(
    canSubmit: Boolean,
    isEdit: Boolean,
    allowedSourceTypes: Set<SourceType>,
    selectedType: MutableState<SourceType>,
    originalSourceId: Long?,
    onUpdate: (SourceOperationRequest) -> Unit,
    onSubmit: (SourceOperationRequest) -> Unit,
    nameField: FieldStates,
    selectedBank: MutableState<BankName?>,
    pleaseSelectSourceLogoString: String,
    pleaseEnterSourceNameString: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isDefault: MutableState<Boolean>,
) {
    if (!canSubmit) return
    // A new source whose type is not allowed is dropped here without a message; editing skips this
    // check.
    if (!isEdit && selectedType.value !in allowedSourceTypes) return
    if (!validateForm(
            nameField = nameField,
            selectedType = selectedType,
            selectedBank = selectedBank,
            pleaseSelectSourceLogoString = pleaseSelectSourceLogoString,
            pleaseEnterSourceNameString = pleaseEnterSourceNameString,
            accountingCodeField = accountingCodeField,
            invalidAccountingCodeMessage = invalidAccountingCodeMessage,
        )
    ) return

    val request = buildSourceRequest(
        originalSourceId = originalSourceId,
        accountingCodeField = accountingCodeField,
        nameField = nameField,
        branchField = branchField,
        accountNumberField = accountNumberField,
        normalizeCardNumber = normalizeCardNumber,
        cardNumberField = cardNumberField,
        shebaField = shebaField,
        accountHolderField = accountHolderField,
        posNumberField = posNumberField,
        internetBankMobileField = internetBankMobileField,
        paymentSwitchNumberField = paymentSwitchNumberField,
        paymentTerminalNumberField = paymentTerminalNumberField,
        shopAcceptorNumberField = shopAcceptorNumberField,
        descriptionField = descriptionField,
        selectedType = selectedType,
        selectedBank = selectedBank,
        isDefault = isDefault,
        sourceId = originalSourceId,
    )

    if (isEdit) {
        onUpdate(request)
    } else {
        onSubmit(request)
    }
}

// Saves the form snapshot as JSON; an empty string stands for no snapshot.
private fun encodeSourceSnapshot(saverScope: SaverScope, state: MutableState<SourceOperationRequest?>): String =
    state.value?.let { localJson.encodeToString(SourceOperationRequest.serializer(), it) } ?: ""

// Restores the form snapshot; blank or unreadable input gives no snapshot.
private fun decodeSourceSnapshot(encoded: String): MutableState<SourceOperationRequest?> =
    mutableStateOf(
        encoded.takeIf { it.isNotBlank() }?.let {
            runCatching { localJson.decodeFromString(SourceOperationRequest.serializer(), it) }.getOrNull()
        }
    )

/**
 * Reads the three MutableStates, so only this level recomposes when loading flags or the loaded
 * source change, and passes plain values to the form.
 */
@Composable
private fun operationSourceScreenContent(
    mainNavController: NavHostController,
    viewModel: SourceViewModel,
    submittedSourceType: MutableState<SourceType?>,
    sourceId: Long?,
    sourceDetail: MutableState<SourceOperationRequest?>,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    sourceType: SourceType?,
    allowedSourceTypes: Set<SourceType>,
    isDialog: Boolean,
    guidedTour: GuidedTourState,
    guidedTourSourceType: SourceType?,
    formResetKeyDelegate: MutableState<Int>,
) {
    // Reads the counter's current value; each increment reaches the form as a new formResetKey.
    val formResetKey = formResetKey(formResetKeyDelegate)
    OperationSourceContent(
        onBackClick = remember(mainNavController) {
            {
                // Leaving without saving simply navigates up; the unsaved-changes check happens
                // before this is called.
                mainNavController.navigateUp()
            }
        },
        onSubmit = remember(submittedSourceType, viewModel) {
            { request: SourceOperationRequest ->
                submittedSourceType.value = request.type
                // The type is recorded before the call so that, when the add succeeds, the
                // screen's snackbar names the saved type.
                viewModel.addSource(request)
            }
        },
        onUpdate = remember(submittedSourceType, viewModel) {
            { request: SourceOperationRequest ->
                submittedSourceType.value = request.type
                // Same order for edits: the type first, then the view model call.
                viewModel.editSource(request)
            }
        },
        isEdit = sourceId != null,
        sourceId = sourceId,
        originalSource = sourceDetail.value,
        isSaveLoading = isSaveLoading.value,
        isDetailLoading = isDetailLoading.value,
        formResetKey = formResetKey,
        sourceType = sourceType,
        allowedSourceTypes = allowedSourceTypes,
        isDialog = isDialog,
        guidedTour = guidedTour,
        guidedTourSourceType = guidedTourSourceType,
    )
}

/**
 * Both take a request, discard it and return Unit.
 */
private fun ignoreSourceRequest(request: SourceOperationRequest) = Unit

private fun ignoreEditedSourceRequest(request: SourceOperationRequest) = Unit

/**
 * The enum constant's name, for example CASH for SourceType.CASH, not the localized title used by
 * the chips.
 */
private fun sourceTypeName(type: SourceType): CharSequence = type.name

// Keeps only the digits of a card number.
private fun normalizeCardNumberInput(input: String): String = input.filter { it.isDigit() }

/**
 * Save button of the column header. The click lambda is remembered with every input as a key, so
 * it is rebuilt whenever any field state, message, callback or flag changes, and it runs
 * submitForm.
 */
@Composable
private fun operationSourceSaveButton(
    isSaveLoading: Boolean,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    allowedSourceTypes: Set<SourceType>,
    onUpdate: (SourceOperationRequest) -> Unit,
    onSubmit: (SourceOperationRequest) -> Unit,
    canSubmit: Boolean,
    selectedType: MutableState<SourceType>,
    nameField: FieldStates,
    selectedBank: MutableState<BankName?>,
    pleaseSelectSourceLogoString: String,
    pleaseEnterSourceNameString: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    sourceId: Long?,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isDefault: MutableState<Boolean>,
    normalizeCardNumber: (String) -> String,
) {
    // The button is a guided tour target. Because && binds tighter than ||, the spinner shows
    // while saving, or in edit mode while the detail loads; for example not saving, editing and
    // loading gives true.
    AppBarButton(
        modifier = Modifier.guidedTourTarget(SourceTourTarget.Save.key),
        onClick = remember(
            canSubmit, isEdit, allowedSourceTypes, selectedType, nameField, selectedBank,
            pleaseSelectSourceLogoString, pleaseEnterSourceNameString, accountingCodeField,
            invalidAccountingCodeMessage, sourceId, branchField, accountNumberField, cardNumberField,
            shebaField, accountHolderField, posNumberField, internetBankMobileField,
            paymentSwitchNumberField, paymentTerminalNumberField, shopAcceptorNumberField,
            descriptionField, isDefault, onUpdate, onSubmit,
        ) {
            {
                submitForm(
                    canSubmit = canSubmit,
                    isEdit = isEdit,
                    allowedSourceTypes = allowedSourceTypes,
                    selectedType = selectedType,
                    originalSourceId = sourceId,
                    onUpdate = onUpdate,
                    onSubmit = onSubmit,
                    nameField = nameField,
                    selectedBank = selectedBank,
                    pleaseSelectSourceLogoString = pleaseSelectSourceLogoString,
                    pleaseEnterSourceNameString = pleaseEnterSourceNameString,
                    accountingCodeField = accountingCodeField,
                    invalidAccountingCodeMessage = invalidAccountingCodeMessage,
                    branchField = branchField,
                    accountNumberField = accountNumberField,
                    normalizeCardNumber = normalizeCardNumber,
                    cardNumberField = cardNumberField,
                    shebaField = shebaField,
                    accountHolderField = accountHolderField,
                    posNumberField = posNumberField,
                    internetBankMobileField = internetBankMobileField,
                    paymentSwitchNumberField = paymentSwitchNumberField,
                    paymentTerminalNumberField = paymentTerminalNumberField,
                    shopAcceptorNumberField = shopAcceptorNumberField,
                    descriptionField = descriptionField,
                    isDefault = isDefault,
                )
            }
        },
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = isSaveLoading || isEdit && isDetailLoading,
        enabled = canSubmit,
    )
}

/**
 * Header column with a large bank icon and the add or edit title. Back goes through the
 * unsaved-changes handler, and the body is the save button built by operationSourceContentBody
 * from these Any?-typed values.
 */
@Composable
private fun operationSourceContentColumn(
    scope: ColumnScope,
    isEdit: Boolean,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    allowedSourceTypes: Set<SourceType>,
    onUpdate: (Any?) -> Unit,
    onSubmit: (Any?) -> Unit,
    canSubmit: Boolean,
    selectedType: MutableState<SourceType?>,
    nameField: FieldStates,
    selectedBank: MutableState<Any?>,
    pleaseSelectSourceLogoString: String,
    pleaseEnterSourceNameString: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    sourceId: Long?,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isDefault: MutableState<Boolean>,
    normalizeCardNumber: (Any?) -> Any?,
) {
    // The title depends only on edit mode; the icon here is always the bank icon, with size 100.dp
    // and 25.dp of padding.
    AppBarWithCenteredIconContent(
        title = if (isEdit) stringResource(TextKey.edit_money_source) else stringResource(TextKey.add_money_source),
        icon = PhosphorIcons.Duotone.Bank,
        onBack = remember(unsavedChangesHandler) {
            { unsavedChangesHandler.handleBackNavigation() }
        },
        iconSize = 100.dp,
        iconPaddingBottom = 25.dp,
        clearFocusOnTapOutside = true,
    ) {
        // Passes everything on in order to operationSourceContentBody, which converts the
        // Any?-typed values before the save button sees them.
        operationSourceContentBody(
            isSaveLoading, isEdit, isDetailLoading, allowedSourceTypes, onUpdate, onSubmit,
            canSubmit, selectedType, nameField, selectedBank, pleaseSelectSourceLogoString,
            pleaseEnterSourceNameString, accountingCodeField, invalidAccountingCodeMessage,
            sourceId, branchField, accountNumberField, cardNumberField, shebaField,
            accountHolderField, posNumberField, internetBankMobileField,
            paymentSwitchNumberField, paymentTerminalNumberField, shopAcceptorNumberField,
            descriptionField, isDefault, normalizeCardNumber,
        )
    }
}

// Makes a grid item span the whole row.
private fun LazyGridItemSpanScope.fullRowSpan(columnCount: Int): GridItemSpan = GridItemSpan(columnCount)

// One chip per source type; types not in allowedSourceTypes are shown disabled.
@Composable
private fun LazyGridItemScope.SourceTypeChipsItem(
    typeTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType?>,
    allowedSourceTypes: Set<SourceType>,
) {
    // Chips sit in one row with 8.dp between them and are aligned to the top.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip per enum entry, in declaration order. A missing title gives an empty label,
        // clicking sets the selection, and types outside the allowed set are disabled.
        SourceType.entries.forEach { type ->
            SelectionFilterChip(
                selected = selectedType.value == type,
                onClick = { selectedType.value = type },
                label = typeTitles[type].orEmpty(),
                enabled = type in allowedSourceTypes,
            )
        }
    }
}

/**
 * copy keeps the value's other properties and only empties the text.
 */
private fun clearAccountingCode(accountingCodeField: FieldStates, it: TextFieldValue) {
    accountingCodeField.textField.value = it.copy(text = "")
}

/**
 * Stores the typed value unchanged.
 */
private fun setAccountingCode(accountingCodeField: FieldStates, value: TextFieldValue) {
    accountingCodeField.textField.value = value
}

/*
 * Accounting code item of the source grid. While the field is blank, an
 * "automatic" badge is shown at its end.
 */
@Composable
private fun LazyGridItemScope.accountingCodeItem(
    accountingCodeField: FieldStates
) {
    // The box fills the grid cell and is the tour target for the accounting code step.
    Box(
        modifier = Modifier.fillMaxSize().guidedTourTarget(SourceTourTarget.AccountingCode.key),
        contentAlignment = Alignment.TopStart
    ) {
        // The field accepts at most 4 characters. Because onValueChangeAlt is given, the
        // CustomTextField wrapper stores typing through it, and onValueChange becomes the clear
        // button's handler, which empties the text: typing "12" stores "12", and clearing gives
        // "".
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.accounting_code),
            value = accountingCodeField.textField.value,
            maxLength = 4,
            onValueChange = remember(accountingCodeField) {
                { accountingCodeField.textField.value = it.copy(text = "") }
            },
            onValueChangeAlt = remember(accountingCodeField) {
                { value -> accountingCodeField.textField.value = value }
            },
            icon = PhosphorIcons.Duotone.Hash,
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next,
            focusRequester = accountingCodeField.focusRequester,
            error = accountingCodeField.error.value,
        )
        // Whitespace-only text also counts as blank. Such text is trimmed to "" when the request
        // is built, which parses to a null accounting code.
        if (accountingCodeField.textField.value.text.isBlank()) {
            // The badge is pulled 18.dp in from the end edge and centered vertically over the
            // field.
            Text(
                text = stringResource(TextKey.automatic),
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
}

/**
 * Full-row span; nameItemSpan also uses it, so the name item spans every column.
 */
private fun LazyGridItemSpanScope.accountingCodeSpan(columnCount: Int) = GridItemSpan(columnCount)

/**
 * Empties the name text, keeping the value's other properties.
 */
private fun clearNameField(nameField: FieldStates, it: TextFieldValue) {
    nameField.textField.value = it.copy(text = "")
}

/**
 * Stores the typed name unchanged.
 */
private fun updateNameField(nameField: FieldStates, value: TextFieldValue) {
    nameField.textField.value = value
}

// Round icon of the selected bank, or a generic bank icon when none is selected.
@Composable
private fun SelectedBankIcon(selectedBank: MutableState<BankName?>) {
    // Chooses between the bank's own icon and the generic one, both 35.dp with 5.dp of padding
    // inside a circle.
    if (selectedBank.value != null) {
        // Image, background color and tint come from getBankDetails for the selected bank.
        val bank: BankDetails = getBankDetails(selectedBank.value!!)
        Icon(
            painter = bank.image,
            contentDescription = null,
            modifier = Modifier
                .size(35.dp)
                .background(bank.backgroundColor, CircleShape)
                .padding(5.dp),
            tint = bank.color
        )
    } else {
        // The generic icon uses theme colors, so it follows light and dark themes.
        Icon(
            imageVector = PhosphorIcons.Duotone.Bank,
            contentDescription = null,
            modifier = Modifier
                .size(35.dp)
                .background(MaterialTheme.colorScheme.surfaceContainer, CircleShape)
                .padding(5.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Empties the branch text.
 */
private fun clearBranch(branchField: FieldStates, value: TextFieldValue) {
    branchField.textField.value = value.copy(text = "")
}

/**
 * Stores the typed branch.
 */
private fun updateBranch(branchField: FieldStates, value: TextFieldValue) {
    branchField.textField.value = value
}

/**
 * Empties the account number text.
 */
private fun clearAccountNumber(accountNumberField: FieldStates, value: TextFieldValue) {
    accountNumberField.textField.value = value.copy(text = "")
}

/**
 * Stores the typed account number.
 */
private fun updateAccountNumber(accountNumberField: FieldStates, value: TextFieldValue) {
    accountNumberField.textField.value = value
}

/**
 * Empties the card number text.
 */
private fun clearCardNumber(cardNumberField: FieldStates, value: TextFieldValue) {
    cardNumberField.textField.value = value.copy(text = "")
}

// Card number input is normalized before it is stored.
private fun updateCardNumber(
    cardNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    value: TextFieldValue
) {
    // For example, pasting "1234 5678-90" stores "1234567890".
    cardNumberField.textField.value = value.copy(text = normalizeCardNumber(value.text))
}

/**
 * Empties the text of the field labeled with the iban text.
 */
private fun clearSheba(shebaField: FieldStates, value: TextFieldValue) {
    shebaField.textField.value = value.copy(text = "")
}

/**
 * Stores the typed value of that field.
 */
private fun updateSheba(shebaField: FieldStates, value: TextFieldValue) {
    shebaField.textField.value = value
}

/**
 * Empties the account holder text.
 */
private fun clearAccountHolder(accountHolderField: FieldStates, value: TextFieldValue) {
    accountHolderField.textField.value = value.copy(text = "")
}

/**
 * Stores the typed account holder name.
 */
private fun updateAccountHolder(accountHolderField: FieldStates, value: TextFieldValue) {
    accountHolderField.textField.value = value
}

/**
 * Empties the POS number text.
 */
private fun clearPosNumber(posNumberField: FieldStates, value: TextFieldValue) {
    posNumberField.textField.value = value.copy(text = "")
}

/**
 * Stores the typed POS number.
 */
private fun updatePosNumber(posNumberField: FieldStates, value: TextFieldValue) {
    posNumberField.textField.value = value
}

// Lays out the source form's detail fields in a flow row whose field width depends on the available space.
@Composable
private fun BoxWithConstraintsScope.OperationSourceDetailsRow(
    columnCount: Int,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String
) {
    // With two columns, each field gets half of the width left after the 20.dp gap
    val detailsFieldWidth = if (columnCount == 2) {
        (maxWidth - 20.dp) / 2
    } else {
        // One column gives each field the full available width.
        maxWidth
    }

    // At most columnCount fields per row, with the same 20.dp gap used in the width math. For
    // example, 600.dp wide with two columns gives (600 - 20) / 2 = 290.dp per field, and two
    // fields plus the gap fill exactly 600.dp.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        maxItemsInEachRow = columnCount
    ) {
        // The flow row's scope is passed on, so the field composables run as children of this
        // FlowRow.
        OperationSourceDetailsFields(
            detailsFieldWidth,
            branchField,
            accountNumberField,
            cardNumberField,
            shebaField,
            accountHolderField,
            posNumberField,
            normalizeCardNumber,
            this
        )
    }
}

// Name field with an icon for the source type; bank sources also get a bank picker button
// and the bank detail fields below it.
@Composable
private fun androidx.compose.foundation.lazy.grid.LazyGridItemScope.OperationSourceItem(
    selectedType: MutableState<SourceType>,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BankModel?>,
    columnCount: Int,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String
) {
    // The whole column, the name field plus the bank fields, is the tour target for the details
    // step.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .guidedTourTarget(SourceTourTarget.Details.key),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // For BANK the field is disabled, because the name comes from the picked bank:
            // onBankSelected writes the bank's name into it. Typing stores the value, and onSubmit
            // is routed by the CustomTextField wrapper to the clear button, which empties the
            // text.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                value = nameField.textField.value,
                label = stringResource(TextKey.name),
                leadingVector = when (selectedType.value) {
                    // The when is exhaustive over the three types, so a new SourceType entry would
                    // not compile here until it gets an icon.
                    SourceType.CASH -> PhosphorIcons.Duotone.Vault
                    SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
                    SourceType.BANK -> PhosphorIcons.Duotone.Bank
                },
                errorText = nameField.error.value,
                focusRequester = nameField.focusRequester,
                maxLength = 50,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                enabled = selectedType.value != SourceType.BANK,
                singleLine = true,
                onValueChange = { value ->
                    nameFieldValueChanged(
                        nameField = nameField,
                        value = value
                    )
                },
                onSubmit = { value ->
                    nameFieldValueCommitted(
                        nameField = nameField,
                        value = value
                    )
                }
            )
            // The picker button sits over the field's top end, moved 10.dp in and 10.dp down, and
            // shows the chosen bank's icon.
            if (selectedType.value == SourceType.BANK) {
                IconButton(
                    onClick = { showBankDialog.value = true },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = (-10.dp), y = 10.dp)
                        .pointerHoverIcon(PointerIcon.Hand),
                ) {
                    bankIcon(selectedBank)
                }
            }
        }
        // Bank detail fields exist only for BANK. BoxWithConstraints supplies the maxWidth used to
        // size them.
        if (selectedType.value == SourceType.BANK) {
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                bankFieldsLayout(
                    columnCount = columnCount,
                    branchField = branchField,
                    accountNumberField = accountNumberField,
                    cardNumberField = cardNumberField,
                    normalizeCardNumber = normalizeCardNumber,
                    shebaField = shebaField,
                    accountHolderField = accountHolderField,
                    posNumberField = posNumberField,
                    constraints = this
                )
            }
        }
    }
}

/*
 * Part of the operation source screen: the composable items of the lazy grid
 * (default-source card, internet banking mobile field) and the change handlers
 * for the payment switch number field.
 */
private fun onDefaultChanged(
    isDefault: MutableState<Boolean>,
    it: Boolean,
) {
    // Writes the card's checked value straight into the default flag.
    isDefault.value = it
}

/**
 * run makes the item scope the receiver, so the card is drawn as part of that grid item; the card
 * is the tour target for the default step.
 */
@Composable
private fun SealCheckItem(
    isDefault: MutableState<Boolean>,
    itemScope: LazyGridItemScope,
) {
    itemScope.run {
        CheckableCard(
            modifier = Modifier
                .guidedTourTarget(SourceTourTarget.Default.key),
            description = stringResource(TextKey.default),
            icon = PhosphorIcons.Duotone.SealCheck,
            check = isDefault.value,
            onCheckedChange = { onDefaultChanged(isDefault, it) },
        )
    }
}

/**
 * Empties the text; run by the clear button.
 */
private fun resetInternetBankMobileField(
    internetBankMobileField: FieldStates,
    it: TextFieldValue,
) {
    internetBankMobileField.textField.value = it.copy(text = "")
}

/**
 * Stores the typed mobile number.
 */
private fun updateInternetBankMobileField(
    internetBankMobileField: FieldStates,
    value: TextFieldValue,
) {
    internetBankMobileField.textField.value = value
}

/**
 * Phone keyboard and at most 20 characters. Typing stores the value, and onClick is routed by the
 * CustomTextField wrapper to the clear button.
 */
@Composable
private fun InternetBankMobileItem(
    internetBankMobileField: FieldStates,
    itemScope: LazyGridItemScope,
) {
    itemScope.run {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            field = internetBankMobileField.textField.value,
            label = stringResource(TextKey.mobile_number_registered_for_internet_banking),
            focusRequester = internetBankMobileField.focusRequester,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            maxLength = 20,
            onValueChange = { updateInternetBankMobileField(internetBankMobileField, it) },
            leadingIcon = PhosphorIcons.Duotone.DeviceMobile,
            onClick = { resetInternetBankMobileField(internetBankMobileField, it) },
            error = internetBankMobileField.error.value,
        )
    }
}

/**
 * Empties the text.
 */
private fun resetPaymentSwitchNumberField(
    paymentSwitchNumberField: FieldStates,
    it: TextFieldValue,
) {
    paymentSwitchNumberField.textField.value = it.copy(text = "")
}

/**
 * Stores the typed payment switch number.
 */
private fun updatePaymentSwitchNumberField(
    paymentSwitchNumberField: FieldStates,
    value: TextFieldValue,
) {
    paymentSwitchNumberField.textField.value = value
}

/**
 * Adds its own grid item. Here onMoveFocus stores the typed text and onValueChange empties it from
 * the clear button, following the CustomTextField wrapper's rules.
 */
private fun LazyGridScope.paymentSwitchNumberItem(
    paymentSwitchNumberField: FieldStates
) {
    item {
        CustomTextField(
            value = paymentSwitchNumberField.textField.value,
            modifier = Modifier.fillMaxWidth(),
            focusRequester = paymentSwitchNumberField.focusRequester,
            onValueChange = {
                paymentSwitchNumberFieldOnChange(
                    paymentSwitchNumberField, it
                )
            },
            label = stringResource(TextKey.payment_switch_number),
            startIcon = PhosphorIcons.Duotone.Hash,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            textDirection = TextDirection.Ltr,
            maxLength = 50,
            error = paymentSwitchNumberField.error.value,
            onMoveFocus = {
                paymentSwitchNumberFieldOnValue(
                    paymentSwitchNumberField, it
                )
            },
        )
    }
}

// Clears the field's text.
private fun paymentTerminalNumberFieldOnChange(
    paymentTerminalNumberField: FieldStates, it: TextFieldValue
) {
    // Run by the clear button; the field's other properties stay as they were.
    paymentTerminalNumberField.textField.value =
        it.copy(text = "")
}

/**
 * Stores the typed terminal number.
 */
private fun paymentTerminalNumberFieldOnValue(
    paymentTerminalNumberField: FieldStates, value: TextFieldValue
) {
    paymentTerminalNumberField.textField.value = value
}

// Grid rows for the payment terminal number and the merchant number of an operation source.
@Composable
private fun LazyGridItemScope.PaymentTerminalNumberItem(
    paymentTerminalNumberField: FieldStates
) {
    // Left-to-right text, at most 50 characters. onTextChange stores typing and onValueChange is
    // the clear handler.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.payment_terminal_number),
        value = paymentTerminalNumberField.textField.value,
        leadingIconVector = PhosphorIcons.Duotone.Hash,
        maxLength = 50,
        imeAction = ImeAction.Next,
        focusRequester = paymentTerminalNumberField.focusRequester,
        error = paymentTerminalNumberField.error.value,
        keyboardType = KeyboardType.Text,
        textDirection = TextDirection.Ltr,
        onValueChange = remember(paymentTerminalNumberField) {
            { paymentTerminalNumberField.textField.value = it.copy(text = "") }
        },
        onTextChange = remember(paymentTerminalNumberField) {
            { value: TextFieldValue -> paymentTerminalNumberField.textField.value = value }
        }
    )
}

@Composable
private fun LazyGridItemScope.ShopAcceptorNumberItem(
    shopAcceptorNumberField: FieldStates
) {
    // Same handler routing as the terminal field, but with the Done action.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.merchant_number),
        value = shopAcceptorNumberField.textField.value,
        leadingIconVector = PhosphorIcons.Duotone.Hash,
        maxLength = 50,
        imeAction = ImeAction.Done,
        focusRequester = shopAcceptorNumberField.focusRequester,
        error = shopAcceptorNumberField.error.value,
        keyboardType = KeyboardType.Text,
        textDirection = TextDirection.Ltr,
        onValueChange = remember(shopAcceptorNumberField) {
            { shopAcceptorNumberField.textField.value = it.copy(text = "") }
        },
        onTextChange = remember(shopAcceptorNumberField) {
            { value: TextFieldValue -> shopAcceptorNumberField.textField.value = value }
        }
    )
}

// Adds the operation source rows to the lazy grid: the optional source-type selector,
// the account fields, the bank-only fields and the description field.
private fun LazyGridScope.addSourceItems(
    hasSourceTypeSelector: Boolean,
    selectedType: MutableState<SourceType?>,
    columnCount: Int,
    typeTitles: Map<SourceType, String>,
    allowedSourceTypes: Set<SourceType>,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BanksSheba?>,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    isDefault: MutableState<Boolean>,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates
) {
    // Sample layout with two columns and BANK selected: chips; then the accounting code alone,
    // because the full-width name item cannot fit beside it; then name and bank details; then
    // default and mobile; then switch and terminal; then merchant number; then the description.
    if (hasSourceTypeSelector) {
        item(span = { typeSelectorSpan(columnCount, this) }) {
            typeSelectorItem(typeTitles, selectedType, allowedSourceTypes, this)
        }
    }
    // A single cell; in two columns the cell beside it stays empty because the next item spans the
    // row.
    item {
        accountingCodeItem(accountingCodeField, this)
    }
    // Spans every column through nameItemSpan, so the bank details under the name can use the full
    // width.
    item(span = { nameItemSpan(columnCount, this) }) {
        nameItemContent(
            selectedType,
            nameField,
            showBankDialog,
            selectedBank,
            columnCount,
            branchField,
            accountNumberField,
            cardNumberField,
            shebaField,
            accountHolderField,
            posNumberField,
            normalizeCardNumber,
            this
        )
    }
    // The default card takes one cell, so in two columns it shares its row with the next item.
    item {
        isDefaultItem(isDefault, this)
    }
    // The four bank-only items are added only when the selection is BANK; other types skip
    // straight to the description.
    if (selectedType.value == SourceType.BANK) {
        item {
            internetBankMobileItem(internetBankMobileField, this)
        }
        item {
            paymentSwitchNumberItem(paymentSwitchNumberField, this)
        }
        item {
            paymentTerminalNumberItem(paymentTerminalNumberField, this)
        }
        item {
            shopAcceptorNumberItem(shopAcceptorNumberField, this)
        }
    }
    // Always the last item and always full width; at most 255 characters.
    item(span = { GridItemSpan(columnCount) }) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            icon = PhosphorIcons.Duotone.User,
            focusRequester = descriptionField.focusRequester,
            keyboardType = KeyboardType.Text,
            // The bank-only fields follow the description, so it moves focus on instead of finishing.
            imeAction = if (selectedType.value == SourceType.BANK) ImeAction.Next else ImeAction.Done,
            value = descriptionField.textField.value,
            label = stringResource(TextKey.description),
            maxLength = 255,
            error = descriptionField.error.value,
            onClear = { descriptionField.textField.value = it.copy(text = "") },
            onValueChange = { value -> descriptionField.textField.value = value }
        )
    }
}

/**
 * Grid host. It builds the grid content, a lazy grid with fixed columns, a scrollbar and an
 * edit-mode loading overlay, and reads the given states directly.
 */
@Composable
private fun ColumnScope.OperationSourceFormContent(
    columnCount: Int,
    gridState: LazyGridState,
    allowedSourceTypes: Set<SourceType>,
    hasSourceTypeSelector: Boolean,
    typeTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType?>,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BankName?>,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    isDefault: MutableState<Boolean>,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    normalizeCardNumber: (String) -> String
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // The content lambda is remembered with the state objects and settings as keys, so it is
        // rebuilt only when one of those objects changes, not when their values change.
        val content = remember<LazyGridScope.() -> Unit>(
            hasSourceTypeSelector,
            columnCount,
            typeTitles,
            selectedType,
            allowedSourceTypes,
            accountingCodeField,
            nameField,
            showBankDialog,
            selectedBank,
            branchField,
            accountNumberField,
            cardNumberField,
            shebaField,
            accountHolderField,
            posNumberField,
            isDefault,
            internetBankMobileField,
            paymentSwitchNumberField,
            paymentTerminalNumberField,
            shopAcceptorNumberField,
            descriptionField
        ) {
            {
                operationSourceGridItems(
                    hasSourceTypeSelector,
                    selectedType,
                    columnCount,
                    typeTitles,
                    allowedSourceTypes,
                    accountingCodeField,
                    nameField,
                    showBankDialog,
                    selectedBank,
                    branchField,
                    accountNumberField,
                    cardNumberField,
                    shebaField,
                    accountHolderField,
                    posNumberField,
                    normalizeCardNumber,
                    isDefault,
                    internetBankMobileField,
                    paymentSwitchNumberField,
                    paymentTerminalNumberField,
                    shopAcceptorNumberField,
                    descriptionField,
                    this
                )
            }
        }
        // Fixed column count with 20.dp gaps both ways. Side padding is 40.dp in two columns and
        // 20.dp in one, and 10.dp of bottom padding is kept under the grid.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            modifier = Modifier.fillMaxSize().padding(bottom = 10.dp),
            state = gridState,
            contentPadding = PaddingValues(
                horizontal = if (columnCount == 2) {
                    40.dp
                } else {
                    20.dp
                }
            ),
            verticalArrangement = Arrangement.spacedBy(
                20.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                20.dp
            ),
            content = content
        )
        // Drawn over the grid inside the same Box and aligned to its end edge by the BoxScope
        // wrapper.
        MyLazyGridScrollbar(gridState)

        // The overlay covers the grid only in edit mode while the detail is loading.
        OperationLoadingOverlay(isEdit && isDetailLoading)
    }
}

// Applies the bank picked in the bank dialog to the form and closes the dialog.
private fun onBankSelected(
    nameField: FieldStates,
    selectedBank: MutableState<BankName?>,
    showBankDialog: MutableState<Boolean>,
    bank: BankName,
    details: BankDetails
) {
    // Writes the bank's display name into the name field, which is why the name field is disabled
    // while BANK is selected.
    nameField.updateText(details.name)
    // The picked bank is what validateForm checks for BANK sources and what becomes bankImage in
    // the request.
    selectedBank.value = bank
    showBankDialog.value = false
}

/**
 * Passes sizes positionally: top height 230.dp, no bottom height, start width 300.dp, width
 * 1200.dp, height 700.dp and no content scrolling. The back button is shown unless the screen is a
 * dialog.
 */
@Composable
private fun OperationSourceLayout(
    isDialog: Boolean,
    appBarContent: @Composable RowScope.() -> Unit,
    formContent: @Composable ColumnScope.() -> Unit
) {
    PatternFormLayout(
        230.dp,
        null,
        300.dp,
        1200.dp,
        700.dp,
        false,
        showBackButton = !isDialog,
        appBarContent = appBarContent,
        formContent = formContent
    )
}

// Detail input fields (branch, account number, card number, IBAN, account holder and POS number) in a flow row.
@Composable
private fun FlowRowScope.OperationSourceContent_lambda_27_0_0_0_4_0_1_0(
    DetailsFieldWidth: Dp,
    BranchField: FieldStates,
    AccountNumberField: FieldStates,
    CardNumberField: FieldStates,
    ShebaField: FieldStates,
    AccountHolderField: FieldStates,
    PosNumberField: FieldStates,
    NormalizeCardNumber: (String) -> String,
) {
    // The field width comes from the row's width math. With no alternate store handler given,
    // onValueChange stores typing and onImeAction becomes the clear handler, by the
    // CustomTextField wrapper's rules; the same holds for all six fields here.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = BranchField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = BranchField.textField.value,
        hint = stringResource(TextKey.branch),
        maxLength = 50,
        error = BranchField.error.value,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_0_0(BranchField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_1_0(BranchField, it) },
    )
    // Left-to-right text, at most 30 characters.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = AccountNumberField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = AccountNumberField.textField.value,
        hint = stringResource(TextKey.account_number),
        maxLength = 30,
        error = AccountNumberField.error.value,
        textDirection = TextDirection.Ltr,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_2_0(AccountNumberField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_3_0(AccountNumberField, it) },
    )
    // Number keyboard, at most 30 characters. Typing goes through the normalizer, so only digits
    // are stored.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.CreditCard,
        focusRequester = CardNumberField.focusRequester,
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Next,
        value = CardNumberField.textField.value,
        hint = stringResource(TextKey.card_number),
        maxLength = 30,
        error = CardNumberField.error.value,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_4_0(CardNumberField, it) },
        onValueChange = {
            OperationSourceContent_lambda_27_0_0_0_4_0_1_0_5_0(CardNumberField, NormalizeCardNumber, it)
        },
    )
    // Left-to-right text, at most 34 characters.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = ShebaField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = ShebaField.textField.value,
        hint = stringResource(TextKey.iban),
        maxLength = 34,
        error = ShebaField.error.value,
        textDirection = TextDirection.Ltr,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_6_0(ShebaField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_7_0(ShebaField, it) },
    )
    // At most 100 characters; the text direction follows the content.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.User,
        focusRequester = AccountHolderField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = AccountHolderField.textField.value,
        hint = stringResource(TextKey.account_holder_name),
        maxLength = 100,
        error = AccountHolderField.error.value,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_8_0(AccountHolderField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_9_0(AccountHolderField, it) },
    )
    // Left-to-right text, at most 50 characters; this is the field passed elsewhere as
    // cartHolderName.
    CustomTextField(
        modifier = Modifier.width(DetailsFieldWidth),
        leadingIcon = PhosphorIcons.Duotone.CashRegister,
        focusRequester = PosNumberField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = PosNumberField.textField.value,
        hint = stringResource(TextKey.pos_number),
        maxLength = 50,
        error = PosNumberField.error.value,
        textDirection = TextDirection.Ltr,
        onImeAction = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_10_0(PosNumberField, it) },
        onValueChange = { OperationSourceContent_lambda_27_0_0_0_4_0_1_0_11_0(PosNumberField, it) },
    )
}


// Adapters: the forms this file calls, handed on to the members that do the work.

private typealias BankModel = BankName
/**
 * Both aliases are BankName itself, so MutableState<BankModel?> and MutableState<BanksSheba?> are
 * the same type as MutableState<BankName?>.
 */
private typealias BanksSheba = BankName

// A MutableState view of a value that the caller holds elsewhere (a delegated var and its setter).
private class CallbackState<T>(private val read: () -> T, private val write: (T) -> Unit) : MutableState<T> {
    /**
     * Nothing is stored: each read calls read() and each write calls write(). For example,
     * CallbackState({ false }, { show -> if (show) open() }) always reads false, and writing true
     * opens something.
     */
    override var value: T
        get() = read()
        set(newValue) = write(newValue)

    /**
     * Supports destructuring, as in val (current, set) = state; the setter is the same write
     * lambda.
     */
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = write
}

/**
 * Passes everything on unchanged to operationSourceScreenContent.
 */
@Composable
private fun operationSourceFormContent(
    mainNavController: NavHostController,
    viewModel: SourceViewModel,
    submittedSourceType: MutableState<SourceType?>,
    sourceId: Long?,
    sourceDetail: MutableState<SourceOperationRequest?>,
    isSaveLoading: MutableState<Boolean>,
    isDetailLoading: MutableState<Boolean>,
    sourceType: SourceType?,
    allowedSourceTypes: Set<SourceType>,
    isDialog: Boolean,
    guidedTour: GuidedTourState,
    guidedTourSourceType: SourceType?,
    formResetKey: MutableState<Int>,
) = operationSourceScreenContent(
    mainNavController, viewModel, submittedSourceType, sourceId, sourceDetail, isSaveLoading,
    isDetailLoading, sourceType, allowedSourceTypes, isDialog, guidedTour, guidedTourSourceType, formResetKey,
)

/**
 * Reads the counter's current value during composition.
 */
private fun formResetKey(formResetKeyDelegate: MutableState<Int>): Int = formResetKeyDelegate.value

/**
 * Maps originalSource to initialSource and guidedTour to guidedTourState; the JvmName gives this
 * overload a JVM method name different from the public one.
 */
@Composable
@JvmName("operationSourceContentOfScreen")
private fun OperationSourceContent(
    onBackClick: () -> Unit,
    onSubmit: (SourceOperationRequest) -> Unit,
    onUpdate: (SourceOperationRequest) -> Unit,
    isEdit: Boolean,
    sourceId: Long?,
    originalSource: SourceOperationRequest?,
    isSaveLoading: Boolean,
    isDetailLoading: Boolean,
    formResetKey: Int,
    sourceType: SourceType?,
    allowedSourceTypes: Set<SourceType>,
    isDialog: Boolean,
    guidedTour: GuidedTourState,
    guidedTourSourceType: SourceType?,
) = OperationSourceContent(
    onBackClick = onBackClick,
    onSubmit = onSubmit,
    onUpdate = onUpdate,
    isEdit = isEdit,
    sourceId = sourceId,
    initialSource = originalSource,
    isSaveLoading = isSaveLoading,
    isDetailLoading = isDetailLoading,
    formResetKey = formResetKey,
    sourceType = sourceType,
    allowedSourceTypes = allowedSourceTypes,
    isDialog = isDialog,
    guidedTourState = guidedTour,
    guidedTourSourceType = guidedTourSourceType,
)

/**
 * Extension form of firstAllowedSourceType, used when picking the default type.
 */
private fun Set<SourceType>.firstAllowedSourceType() = firstAllowedSourceType(this)

/**
 * Delegates to FieldStates.clearField.
 */
private fun clearField(field: FieldStates) = field.clearField()

// Puts the form back to a new source: the default type (unless the type is locked), no default
// flag, empty fields, and no bank when asked.
private fun resetForm(
    lockedSourceType: Boolean,
    selectedSourceTypeRaw: () -> SourceType,
    onSelectedSourceTypeRawChange: (SourceType) -> Unit,
    defaultSourceType: SourceType,
    onSelectedBankRawChange: (BankName?) -> Unit,
    onIsDefaultSourceChange: (Boolean) -> Unit,
    accountingCodeState: FieldStates,
    sourceNameState: FieldStates,
    branchCodeState: FieldStates,
    accountNumberState: FieldStates,
    cardNumberState: FieldStates,
    shebaState: FieldStates,
    accountOwnerNameState: FieldStates,
    posNumberState: FieldStates,
    internetBankIdentityState: FieldStates,
    paymentSwitchNumberState: FieldStates,
    terminalIdState: FieldStates,
    acceptorMerchantCodeState: FieldStates,
    remarkState: FieldStates,
    clearSelectedBank: Boolean = true,
) {
    // The type changes only when it is not locked and differs from the default, so a locked CASH
    // stays CASH after a reset.
    if (!lockedSourceType && selectedSourceTypeRaw() != defaultSourceType) {
        onSelectedSourceTypeRawChange(defaultSourceType)
    }
    // The bank is dropped by default. The first add-mode reset passes false and keeps it.
    if (clearSelectedBank) onSelectedBankRawChange(null)
    // The default flag always resets to false.
    onIsDefaultSourceChange(false)
    // All thirteen fields are cleared, including the accounting code, name and description.
    listOf(
        accountingCodeState, sourceNameState, branchCodeState, accountNumberState, cardNumberState,
        shebaState, accountOwnerNameState, posNumberState, internetBankIdentityState,
        paymentSwitchNumberState, terminalIdState, acceptorMerchantCodeState, remarkState,
    ).forEach { it.clearField() }
}

// The request the current fields would send; the baseline and the save path both build it.
private fun buildSourceRequest(
    originalSourceId: Long?,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    selectedType: State<SourceType?>,
    selectedBank: State<BankName?>,
    isDefault: State<Boolean>,
    sourceId: Long?,
) = SourceOperationRequest(
    sourceId = sourceId ?: originalSourceId,
    type = selectedType.value ?: SourceType.BANK,
    accountingCode = accountingCodeField.text.trim().toLongOrNull(),
    name = nameField.text.trim(),
    bankImage = selectedBank.value,
    branch = branchField.text.trim(),
    accountNo = accountNumberField.text.trim(),
    cardNo = normalizeCardNumber(cardNumberField.text),
    sheba = shebaField.text.trim(),
    accountHolder = accountHolderField.text.trim(),
    posNumber = posNumberField.text.trim(),
    internetBankMobile = internetBankMobileField.text.trim(),
    paymentSwitchNumber = paymentSwitchNumberField.text.trim(),
    paymentTerminalNumber = paymentTerminalNumberField.text.trim(),
    shopAcceptorNumber = shopAcceptorNumberField.text.trim(),
    isDefault = isDefault.value,
    description = descriptionField.text.trim(),
)

// A name is required, a bank source needs its bank, and an accounting code, when given, is a number.
private fun validateForm(
    nameField: FieldStates,
    selectedType: State<SourceType?>,
    selectedBank: State<BankName?>,
    pleaseSelectSourceLogoString: String,
    pleaseEnterSourceNameString: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
): Boolean {
    // Every check runs, so the name and the accounting code can both show errors from one press.
    var isValid = true
    // For BANK without a picked bank, the logo message goes on the name field and the blank-name
    // check is skipped. The blank-name message is used only when the type is not BANK or a bank is
    // present.
    if (selectedType.value == SourceType.BANK && selectedBank.value == null) {
        nameField.setError(pleaseSelectSourceLogoString)
        isValid = false
    } else if (nameField.text.isBlank()) {
        nameField.setError(pleaseEnterSourceNameString)
        isValid = false
    }
    // A code is accepted when its trimmed text is empty or parses as a Long. For example "" and "
    // 0012 " pass, the latter becoming 12 in the request, while "12a" sets the error.
    val accountingCode = accountingCodeField.text.trim()
    if (accountingCode.isNotEmpty() && accountingCode.toLongOrNull() == null) {
        accountingCodeField.setError(invalidAccountingCodeMessage)
        isValid = false
    }
    // True only when no check failed; callers build and send nothing on false.
    return isValid
}

/**
 * Builds the request from the current fields and stores it as the baseline. Type, bank and default
 * flag are wrapped in fresh mutableStateOf because buildSourceRequest takes State values;
 * resetSourceId fills its id.
 */
private fun updateBaseline(
    formSnapshot: () -> SourceOperationRequest?,
    onFormSnapshotChange: (SourceOperationRequest?) -> Unit,
    sourceId: Long?,
    accountingCode: FieldStates,
    sourceName: FieldStates,
    branchCode: FieldStates,
    accountNumber: FieldStates,
    normalizeCardNumber: (String) -> String,
    cardNumber: FieldStates,
    sheba: FieldStates,
    accountOwnerName: FieldStates,
    cartHolderName: FieldStates,
    internetBankIdentity: FieldStates,
    paymentSwitchNumber: FieldStates,
    terminalId: FieldStates,
    acceptorMerchantCode: FieldStates,
    remark: FieldStates,
    selectedSourceTypeRaw: () -> SourceType,
    selectedBankRaw: () -> BankName?,
    isDefaultSource: Boolean,
    resetSourceId: Long?,
) = onFormSnapshotChange(
    buildSourceRequest(
        sourceId, accountingCode, sourceName, branchCode, accountNumber, normalizeCardNumber, cardNumber,
        sheba, accountOwnerName, cartHolderName, internetBankIdentity, paymentSwitchNumber, terminalId,
        acceptorMerchantCode, remark, mutableStateOf(selectedSourceTypeRaw()), mutableStateOf(selectedBankRaw()),
        mutableStateOf(isDefaultSource), resetSourceId,
    )
)

// Fills the form from a loaded source and takes the filled form as the unchanged baseline.
private fun populateForm(
    source: SourceOperationRequest,
    sourceId: Long?,
    normalizeCardNumber: (String) -> String,
    onSelectedSourceTypeRawChange: (SourceType) -> Unit,
    onSelectedBankRawChange: (BankName?) -> Unit,
    onIsDefaultSourceChange: (Boolean) -> Unit,
    accountingCodeState: FieldStates,
    sourceNameState: FieldStates,
    branchCodeState: FieldStates,
    accountNumberState: FieldStates,
    cardNumberState: FieldStates,
    shebaState: FieldStates,
    accountOwnerNameState: FieldStates,
    cartHolderNameState: FieldStates,
    internetBankIdentityState: FieldStates,
    paymentSwitchNumberState: FieldStates,
    terminalIdState: FieldStates,
    acceptorMerchantCodeState: FieldStates,
    remarkState: FieldStates,
    onFormSnapshotChange: (SourceOperationRequest?) -> Unit,
) {
    // Type, bank and default flag are set through the callbacks that write the form's delegated
    // vars.
    onSelectedSourceTypeRawChange(source.type)
    onSelectedBankRawChange(source.bankImage)
    onIsDefaultSourceChange(source.isDefault)
    // The Long is written as text, with an empty field for null; for example 12 becomes "12".
    accountingCodeState.updateText(source.accountingCode?.toString().orEmpty())
    sourceNameState.updateText(source.name)
    branchCodeState.updateText(source.branch)
    accountNumberState.updateText(source.accountNo)
    // Normalized so the field holds digits only, matching what buildSourceRequest produces.
    cardNumberState.updateText(normalizeCardNumber(source.cardNo))
    shebaState.updateText(source.sheba)
    accountOwnerNameState.updateText(source.accountHolder)
    // The POS number goes into the field passed as cartHolderNameState.
    cartHolderNameState.updateText(source.posNumber)
    internetBankIdentityState.updateText(source.internetBankMobile)
    paymentSwitchNumberState.updateText(source.paymentSwitchNumber)
    terminalIdState.updateText(source.paymentTerminalNumber)
    acceptorMerchantCodeState.updateText(source.shopAcceptorNumber)
    remarkState.updateText(source.description)
    // The baseline is built from the fields just filled, so trimming and normalizing match later
    // rebuilds. For example a loaded name " Main " is written as is, yet both the baseline and the
    // rebuilt request read "Main", so the untouched form counts as unchanged.
    onFormSnapshotChange(
        buildSourceRequest(
            source.sourceId, accountingCodeState, sourceNameState, branchCodeState, accountNumberState,
            normalizeCardNumber, cardNumberState, shebaState, accountOwnerNameState, cartHolderNameState,
            internetBankIdentityState, paymentSwitchNumberState, terminalIdState, acceptorMerchantCodeState,
            remarkState, mutableStateOf(source.type), mutableStateOf(source.bankImage),
            mutableStateOf(source.isDefault), source.sourceId ?: sourceId,
        )
    )
}

/**
 * The overload used by the unsaved-changes handler. It reads the baseline through a lambda so each
 * call sees the current value of the delegated var.
 */
private fun hasFormChanges(
    formSnapshot: () -> SourceOperationRequest?,
    sourceId: Long?,
    accountingCode: FieldStates,
    sourceName: FieldStates,
    branchCode: FieldStates,
    accountNumber: FieldStates,
    normalizeCardNumber: (String) -> String,
    cardNumber: FieldStates,
    sheba: FieldStates,
    accountOwnerName: FieldStates,
    cartHolderName: FieldStates,
    internetBankIdentity: FieldStates,
    paymentSwitchNumber: FieldStates,
    terminalId: FieldStates,
    acceptorMerchantCode: FieldStates,
    remark: FieldStates,
    selectedSourceTypeRaw: () -> SourceType,
    selectedBankRaw: () -> BankName?,
    isDefaultSource: Boolean,
): Boolean {
    // No baseline yet, for example on a fresh add form before any reset, reports no changes.
    val originalSnapshot = formSnapshot() ?: return false
    // The same builder and wrapping as updateBaseline, so an untouched form gives an equal
    // request.
    return originalSnapshot != buildSourceRequest(
        sourceId, accountingCode, sourceName, branchCode, accountNumber, normalizeCardNumber, cardNumber,
        sheba, accountOwnerName, cartHolderName, internetBankIdentity, paymentSwitchNumber, terminalId,
        acceptorMerchantCode, remark, mutableStateOf(selectedSourceTypeRaw()), mutableStateOf(selectedBankRaw()),
        mutableStateOf(isDefaultSource), sourceId,
    )
}

/**
 * Renames the arguments for the shared handler: hasChanges and onExitWithoutSaving.
 */
@Composable
private fun rememberUnsavedChangesHandler(hasUnsavedChanges: () -> Boolean, onDiscardConfirmed: () -> Unit) =
    rememberUnsavedChangesHandler(hasChanges = hasUnsavedChanges, onExitWithoutSaving = onDiscardConfirmed)

/**
 * Header with the add or edit title and an icon for the selected type. The save button is a guided
 * tour target and is enabled by canSubmit. Its spinner shows while saving, while showHeaderLoading
 * is set, or in edit mode while the form loads.
 */
@Composable
private fun OperationSourceTopBar(
    isEdit: Boolean,
    onBackClick: () -> Unit,
    isSaveLoading: Boolean,
    showHeaderLoading: Boolean,
    formLoading: Boolean,
    sourceType: SourceType,
    allowedSourceTypes: Set<SourceType>,
    name: FieldStates,
    selectedBank: BankName?,
    logoRequiredMessage: String,
    onSubmit: () -> Unit,
    canSubmit: Boolean,
) = AppBarWithCenteredIconContent(
    title = if (isEdit) stringResource(TextKey.edit_money_source) else stringResource(TextKey.add_money_source),
    icon = when (sourceType) {
        // The when over all three types picks the icon, so the header follows the chips as the
        // selection changes.
        SourceType.CASH -> PhosphorIcons.Duotone.Vault
        SourceType.WALLET -> PhosphorIcons.Duotone.Wallet
        SourceType.BANK -> PhosphorIcons.Duotone.Bank
    },
    onBackClick = onBackClick,
    showMoreButton = true,
    moreButtons = {
        AppBarButton(
            modifier = Modifier.guidedTourTarget(SourceTourTarget.Save.key),
            icon = PhosphorIcons.Bold.Check,
            iconSize = 18.dp,
            isLoading = isSaveLoading || showHeaderLoading || isEdit && formLoading,
            enabled = canSubmit,
            onClick = onSubmit,
        )
    },
)

/**
 * Save action of the header. It wraps the plain values in State objects for the shared helpers,
 * returns if validation fails, then builds the request and sends it to onUpdate when editing or to
 * onSubmit when adding.
 */
private fun submitSource(
    sourceNameRequired: String,
    sourceLogoRequired: String,
    invalidAccountingCode: String,
    accountingCode: FieldStates,
    sourceName: FieldStates,
    sourceType: SourceType,
    selectedBank: BankName?,
    branchCode: FieldStates,
    accountNumber: FieldStates,
    normalizeCardNumber: (String) -> String,
    cardNumber: FieldStates,
    sheba: FieldStates,
    accountOwnerName: FieldStates,
    cartHolderName: FieldStates,
    isDefaultSource: Boolean,
    internetBankIdentity: FieldStates,
    paymentSwitchNumber: FieldStates,
    terminalId: FieldStates,
    acceptorMerchantCode: FieldStates,
    remark: FieldStates,
    sourceId: Long?,
    isEdit: Boolean,
    onUpdate: (SourceOperationRequest) -> Unit,
    onSubmit: (SourceOperationRequest) -> Unit,
) {
    val selectedType = mutableStateOf(sourceType)
    val bank = mutableStateOf(selectedBank)
    // Validation sets field errors as a side effect; nothing is sent when it returns false.
    if (!validateForm(sourceName, selectedType, bank, sourceLogoRequired, sourceNameRequired, accountingCode, invalidAccountingCode)) return
    val request = buildSourceRequest(
        sourceId, accountingCode, sourceName, branchCode, accountNumber, normalizeCardNumber, cardNumber, sheba,
        accountOwnerName, cartHolderName, internetBankIdentity, paymentSwitchNumber, terminalId,
        acceptorMerchantCode, remark, selectedType, bank, mutableStateOf(isDefaultSource), sourceId,
    )
    // The request carries sourceId as given: null for a new source, the edited id otherwise.
    if (isEdit) onUpdate(request) else onSubmit(request)
}

/**
 * Rewraps plain values as MutableState for the grid. Writing a type calls onSourceTypeSelected and
 * ignores null. The bank dialog state always reads false, and writing true calls
 * onChooseBankClick. Writes to the bank state are dropped, and the default flag reads and writes
 * through its callback.
 */
@Composable
private fun ColumnScope.OperationSourceFormContent(
    showSourceTypeSelection: Boolean,
    allowedSourceTypes: Set<SourceType>,
    sourceTypeTitles: Map<SourceType, String>,
    selectedSourceType: SourceType,
    onSourceTypeSelected: (SourceType) -> Unit,
    accountingCode: FieldStates,
    sourceName: FieldStates,
    onChooseBankClick: () -> Unit,
    selectedBank: BankName?,
    branchCode: FieldStates,
    accountNumber: FieldStates,
    cardNumber: FieldStates,
    sheba: FieldStates,
    accountOwnerName: FieldStates,
    cartHolderName: FieldStates,
    isDefaultSource: Boolean,
    onDefaultSourceCheckedChange: (Boolean) -> Unit,
    internetBankIdentity: FieldStates,
    paymentSwitchNumber: FieldStates,
    terminalId: FieldStates,
    acceptorMerchantCode: FieldStates,
    remark: FieldStates,
    isEdit: Boolean,
    isLoading: Boolean,
    formColumns: Int,
    gridState: LazyGridState,
    collectNumberDigits: (String) -> String,
) = OperationSourceFormContent(
    formColumns,
    gridState,
    allowedSourceTypes,
    showSourceTypeSelection,
    sourceTypeTitles,
    CallbackState({ selectedSourceType }, { type -> type?.let(onSourceTypeSelected) }),
    accountingCode,
    sourceName,
    CallbackState({ false }, { show -> if (show) onChooseBankClick() }),
    CallbackState({ selectedBank }, {}),
    branchCode,
    accountNumber,
    cardNumber,
    sheba,
    accountOwnerName,
    cartHolderName,
    CallbackState({ isDefaultSource }, onDefaultSourceCheckedChange),
    internetBankIdentity,
    paymentSwitchNumber,
    terminalId,
    acceptorMerchantCode,
    remark,
    isEdit,
    isLoading,
    collectNumberDigits,
)

/**
 * The bank state here reads null and forwards writes to onSelectedBankChange, so onBankSelected's
 * write reaches the form's delegated var.
 */
private fun applySelectedBank(
    bankName: BankName,
    details: BankDetails,
    nameField: FieldStates,
    onSelectedBankChange: (BankName?) -> Unit,
    showBankDialog: MutableState<Boolean>,
) = onBankSelected(nameField, CallbackState({ null }, onSelectedBankChange), showBankDialog, bankName, details)

/**
 * Maps onto the bank screen's own parameter names: visible and onItemClick.
 */
@Composable
private fun BankScreen(
    showBottomSheet: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onBankSelected: (BankName, BankDetails) -> Unit,
) = BankScreen(visible = showBottomSheet, onDismiss = onDismiss, onItemClick = onBankSelected)

/**
 * The scroll callback becomes prepareTarget, run before a step's target is highlighted.
 */
@Composable
private fun GuidedTourHost(
    guidedTourState: GuidedTourState?,
    steps: List<GuidedTourStep>,
    onTargetStep: suspend (String) -> Unit,
    content: @Composable () -> Unit,
) = GuidedTourHost(state = guidedTourState, steps = steps, prepareTarget = onTargetStep, content = content)

/**
 * Fixed sizes: top 230.dp, start 300.dp, width 1200.dp, height 700.dp, with no content scrolling.
 */
@Composable
private fun OperationSourceScaffold(
    isDialog: Boolean,
    topBar: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = PatternFormLayout(
    topHeight = 230.dp,
    startWidth = 300.dp,
    width = 1200.dp,
    height = 700.dp,
    contentScrollable = false,
    topContent = topBar,
    formContent = content,
)

// The form layout called with its sizes in order, and an app bar laid out in a row.
@Composable
private fun PatternFormLayout(
    topHeight: Dp?,
    bottomHeight: Dp?,
    startWidth: Dp?,
    width: Dp,
    height: Dp,
    contentScrollable: Boolean,
    showBackButton: Boolean,
    appBarContent: @Composable RowScope.() -> Unit,
    formContent: @Composable ColumnScope.() -> Unit,
) = PatternFormLayout(
    topHeight = topHeight,
    bottomHeight = bottomHeight,
    startWidth = startWidth,
    width = width,
    height = height,
    contentScrollable = contentScrollable,
    appBarContent = { Row(verticalAlignment = Alignment.CenterVertically) { appBarContent() } },
    formContent = formContent,
)

/**
 * Maps onBack to onBackClick and iconPaddingBottom to iconPadding, and always asks for the
 * more-buttons slot.
 */
@Composable
private fun AppBarWithCenteredIconContent(
    title: String,
    icon: ImageVector,
    onBack: () -> Unit,
    iconSize: Dp,
    iconPaddingBottom: Dp,
    clearFocusOnTapOutside: Boolean,
    moreButtons: @Composable () -> Unit,
) = AppBarWithCenteredIconContent(
    title = title,
    icon = icon,
    onBackClick = onBack,
    iconSize = iconSize,
    iconPadding = iconPaddingBottom,
    showMoreButton = true,
    moreButtons = moreButtons,
)

/**
 * Converts the Any?-typed values for the save button. A null type reads as BANK, a bank value that
 * is not a BankName reads as null, and the normalizer's result is turned into a String.
 */
@Composable
private fun operationSourceContentBody(
    isSaveLoading: Boolean,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    allowedSourceTypes: Set<SourceType>,
    onUpdate: (Any?) -> Unit,
    onSubmit: (Any?) -> Unit,
    canSubmit: Boolean,
    selectedType: MutableState<SourceType?>,
    nameField: FieldStates,
    selectedBank: MutableState<Any?>,
    pleaseSelectSourceLogoString: String,
    pleaseEnterSourceNameString: String,
    accountingCodeField: FieldStates,
    invalidAccountingCodeMessage: String,
    sourceId: Long?,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isDefault: MutableState<Boolean>,
    normalizeCardNumber: (Any?) -> Any?,
) = operationSourceSaveButton(
    isSaveLoading, isEdit, isDetailLoading, allowedSourceTypes, onUpdate, onSubmit, canSubmit,
    CallbackState({ selectedType.value ?: SourceType.BANK }, { selectedType.value = it }),
    nameField,
    CallbackState({ selectedBank.value as? BankName }, { selectedBank.value = it }),
    pleaseSelectSourceLogoString, pleaseEnterSourceNameString, accountingCodeField, invalidAccountingCodeMessage,
    sourceId, branchField, accountNumberField, cardNumberField, shebaField, accountHolderField, posNumberField,
    internetBankMobileField, paymentSwitchNumberField, paymentTerminalNumberField, shopAcceptorNumberField,
    descriptionField, isDefault, { normalizeCardNumber(it).toString() },
)

/**
 * Maps label onto the chip's text parameter.
 */
@Composable
private fun SelectionFilterChip(selected: Boolean, onClick: () -> Unit, label: String, enabled: Boolean) =
    SelectionFilterChip(selected = selected, onClick = onClick, text = label, enabled = enabled)

/**
 * Maps description to title and check to isChecked.
 */
@Composable
private fun CheckableCard(
    modifier: Modifier,
    description: String,
    icon: ImageVector?,
    check: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) = CheckableCard(title = description, icon = icon, isChecked = check, onCheckedChange = onCheckedChange, modifier = modifier)

// The form fields under the names this file gives them. Where a field names two handlers, the one
// that stores the typed value is the change handler and the other is run by the clear button with
// the current value.
@Composable
private fun CustomTextField(
    modifier: Modifier = Modifier,
    value: TextFieldValue? = null,
    field: TextFieldValue? = null,
    label: String = "",
    hint: String? = null,
    leadingIcon: ImageVector? = null,
    leadingVector: ImageVector? = null,
    leadingIconVector: ImageVector? = null,
    startIcon: ImageVector? = null,
    icon: ImageVector? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    maxLength: Int = Int.MAX_VALUE,
    error: String? = null,
    errorText: String? = null,
    singleLine: Boolean = true,
    enabled: Boolean = true,
    textDirection: TextDirection = TextDirection.Content,
    onValueChange: (TextFieldValue) -> Unit,
    onValueChangeAlt: ((TextFieldValue) -> Unit)? = null,
    onTextChange: ((TextFieldValue) -> Unit)? = null,
    onMoveFocus: ((TextFieldValue) -> Unit)? = null,
    onClear: ((TextFieldValue) -> Unit)? = null,
    onClick: ((TextFieldValue) -> Unit)? = null,
    onImeAction: ((TextFieldValue) -> Unit)? = null,
    onSubmit: ((TextFieldValue) -> Unit)? = null,
) {
    // Uses value, then field, then an empty TextFieldValue.
    val current = value ?: field ?: TextFieldValue()
    // The store handler is the first non-null of onValueChangeAlt, onTextChange and onMoveFocus.
    // If there is one, onValueChange becomes the clear handler. Otherwise onValueChange stores,
    // and the clear handler is the first of onClear, onClick, onImeAction and onSubmit.
    val storeValue = onValueChangeAlt ?: onTextChange ?: onMoveFocus
    val clear = if (storeValue != null) onValueChange else onClear ?: onClick ?: onImeAction ?: onSubmit
    // A hint replaces the label, the first non-null icon parameter is used, and error wins over
    // errorText. With no clear handler no clear action is passed, and the clear action calls its
    // handler with the current value.
    CustomTextField(
        modifier = modifier,
        value = current,
        onValueChange = storeValue ?: onValueChange,
        label = hint ?: label,
        leadingIcon = leadingIcon ?: leadingVector ?: leadingIconVector ?: startIcon ?: icon,
        focusRequester = focusRequester,
        keyboardType = keyboardType,
        imeAction = imeAction,
        maxLength = maxLength,
        error = error ?: errorText,
        singleLine = singleLine,
        enabled = enabled,
        textDirection = textDirection,
        onClearClick = clear?.let { { it(current) } },
    )
}

/**
 * Typing in the name field stores the value.
 */
private fun nameFieldValueChanged(nameField: FieldStates, value: TextFieldValue) = updateNameField(nameField, value)

/**
 * The handler run by the name field's clear button; it empties the text.
 */
private fun nameFieldValueCommitted(nameField: FieldStates, value: TextFieldValue) = clearNameField(nameField, value)

/**
 * Shows the selected bank's icon, or the generic bank icon when none is selected.
 */
@Composable
private fun bankIcon(selectedBank: MutableState<BankModel?>) = SelectedBankIcon(selectedBank)

/**
 * Runs the row inside the given BoxWithConstraints scope, so its maxWidth is the width measured
 * around the bank fields.
 */
@Composable
private fun bankFieldsLayout(
    columnCount: Int,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    constraints: BoxWithConstraintsScope,
) = with(constraints) {
    // Arguments are reordered to the row's own order, with the normalizer last.
    OperationSourceDetailsRow(
        columnCount, branchField, accountNumberField, cardNumberField, shebaField, accountHolderField,
        posNumberField, normalizeCardNumber,
    )
}

/**
 * Runs the fields inside the given FlowRowScope so they are laid out as children of the flow row.
 */
@Composable
private fun OperationSourceDetailsFields(
    detailsFieldWidth: Dp,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    scope: FlowRowScope,
) = with(scope) {
    OperationSourceContent_lambda_27_0_0_0_4_0_1_0(
        detailsFieldWidth, branchField, accountNumberField, cardNumberField, shebaField,
        accountHolderField, posNumberField, normalizeCardNumber,
    )
}

// The detail fields' clear and change handlers under their compiled names.
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_0_0(field: FieldStates, value: TextFieldValue) = clearBranch(field, value)
/**
 * The list pairs each field's clear handler with its store handler, from branch through POS
 * number; only the card number's store handler also takes the normalizer.
 */
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_1_0(field: FieldStates, value: TextFieldValue) = updateBranch(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_2_0(field: FieldStates, value: TextFieldValue) = clearAccountNumber(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_3_0(field: FieldStates, value: TextFieldValue) = updateAccountNumber(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_4_0(field: FieldStates, value: TextFieldValue) = clearCardNumber(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_5_0(field: FieldStates, normalizeCardNumber: (String) -> String, value: TextFieldValue) =
    updateCardNumber(field, normalizeCardNumber, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_6_0(field: FieldStates, value: TextFieldValue) = clearSheba(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_7_0(field: FieldStates, value: TextFieldValue) = updateSheba(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_8_0(field: FieldStates, value: TextFieldValue) = clearAccountHolder(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_9_0(field: FieldStates, value: TextFieldValue) = updateAccountHolder(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_10_0(field: FieldStates, value: TextFieldValue) = clearPosNumber(field, value)
private fun OperationSourceContent_lambda_27_0_0_0_4_0_1_0_11_0(field: FieldStates, value: TextFieldValue) = updatePosNumber(field, value)

/**
 * The clear handler of the payment switch number field.
 */
private fun paymentSwitchNumberFieldOnChange(field: FieldStates, value: TextFieldValue) = resetPaymentSwitchNumberField(field, value)
/**
 * The store handler of the payment switch number field.
 */
private fun paymentSwitchNumberFieldOnValue(field: FieldStates, value: TextFieldValue) = updatePaymentSwitchNumberField(field, value)

// The grid items under the names and argument order addSourceItems gives them.
private fun typeSelectorSpan(columnCount: Int, scope: LazyGridItemSpanScope) = scope.fullRowSpan(columnCount)
/**
 * Full-row span for the name item.
 */
private fun nameItemSpan(columnCount: Int, scope: LazyGridItemSpanScope) = scope.accountingCodeSpan(columnCount)

/**
 * Draws the type chips inside the given item scope.
 */
@Composable
private fun typeSelectorItem(
    typeTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType?>,
    allowedSourceTypes: Set<SourceType>,
    scope: LazyGridItemScope,
) = with(scope) { SourceTypeChipsItem(typeTitles, selectedType, allowedSourceTypes) }

/**
 * Overload with the scope as an argument; it calls the LazyGridItemScope version inside
 * with(scope).
 */
@Composable
private fun accountingCodeItem(accountingCodeField: FieldStates, scope: LazyGridItemScope) =
    with(scope) { accountingCodeItem(accountingCodeField) }

/**
 * Turns the nullable type state into a non-null view that reads null as BANK and writes through to
 * the same state.
 */
@Composable
private fun nameItemContent(
    selectedType: MutableState<SourceType?>,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BanksSheba?>,
    columnCount: Int,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    scope: LazyGridItemScope,
) = with(scope) {
    OperationSourceItem(
        CallbackState({ selectedType.value ?: SourceType.BANK }, { selectedType.value = it }),
        nameField, showBankDialog, selectedBank, columnCount, branchField, accountNumberField, cardNumberField,
        shebaField, accountHolderField, posNumberField, normalizeCardNumber,
    )
}

/**
 * The default card inside the given item scope.
 */
@Composable
private fun isDefaultItem(isDefault: MutableState<Boolean>, scope: LazyGridItemScope) = SealCheckItem(isDefault, scope)

/**
 * The mobile number field inside the given item scope.
 */
@Composable
private fun internetBankMobileItem(field: FieldStates, scope: LazyGridItemScope) = InternetBankMobileItem(field, scope)

// The payment switch number field drawn inside an item that the caller has already added.
@Composable
private fun paymentSwitchNumberItem(paymentSwitchNumberField: FieldStates, scope: LazyGridItemScope) = CustomTextField(
    value = paymentSwitchNumberField.textField.value,
    modifier = Modifier.fillMaxWidth(),
    focusRequester = paymentSwitchNumberField.focusRequester,
    onValueChange = { paymentSwitchNumberFieldOnChange(paymentSwitchNumberField, it) },
    label = stringResource(TextKey.payment_switch_number),
    startIcon = PhosphorIcons.Duotone.Hash,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    textDirection = TextDirection.Ltr,
    maxLength = 50,
    error = paymentSwitchNumberField.error.value,
    onMoveFocus = { paymentSwitchNumberFieldOnValue(paymentSwitchNumberField, it) },
)

/**
 * The terminal number field inside the given item scope.
 */
@Composable
private fun paymentTerminalNumberItem(field: FieldStates, scope: LazyGridItemScope) =
    with(scope) { PaymentTerminalNumberItem(field) }

/**
 * The merchant number field inside the given item scope.
 */
@Composable
private fun shopAcceptorNumberItem(field: FieldStates, scope: LazyGridItemScope) =
    with(scope) { ShopAcceptorNumberItem(field) }

/**
 * Runs addSourceItems on the given grid scope with the same arguments; this is the body of the
 * grid content that OperationSourceFormContent remembers.
 */
private fun operationSourceGridItems(
    hasSourceTypeSelector: Boolean,
    selectedType: MutableState<SourceType?>,
    columnCount: Int,
    typeTitles: Map<SourceType, String>,
    allowedSourceTypes: Set<SourceType>,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BankName?>,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    isDefault: MutableState<Boolean>,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    scope: LazyGridScope,
) = scope.addSourceItems(
    hasSourceTypeSelector, selectedType, columnCount, typeTitles, allowedSourceTypes, accountingCodeField,
    nameField, showBankDialog, selectedBank, branchField, accountNumberField, cardNumberField, shebaField,
    accountHolderField, posNumberField, normalizeCardNumber, isDefault, internetBankMobileField,
    paymentSwitchNumberField, paymentTerminalNumberField, shopAcceptorNumberField, descriptionField,
)

/**
 * Aligns the scrollbar to the center of the end edge of the enclosing Box, over the grid.
 */
@Composable
private fun BoxScope.MyLazyGridScrollbar(state: LazyGridState) =
    MyLazyGridScrollbar(state, Modifier.align(Alignment.CenterEnd))
