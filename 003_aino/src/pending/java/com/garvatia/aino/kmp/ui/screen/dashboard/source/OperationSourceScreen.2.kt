package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.formStringSaver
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
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler

/**
 * Stores the baseline as a string, so unsaved-change detection still works after the screen state
 * is restored.
 */
private val operationSourceSnapshotSaver: Saver<MutableState<SourceOperationRequest?>, String> = formStringSaver(
    save = { it.value.encodeOpt() },
    restore = { raw -> mutableStateOf(raw.decodeOpt<SourceOperationRequest>()) },
)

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
    // Resolved during composition because the submit callback runs outside it.
    val sourceNameRequired = stringResource(TextKey.money_source_name_required)
    val sourceLogoRequired = stringResource(TextKey.select_the_money_source_logo)
    val invalidAccountingCode = stringResource(TextKey.accounting_code_is_not_valid)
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
    val lockedSourceType = sourceType != null
    // Keys the remembers below by content, not by set instance. For example {BANK, CASH} gives
    // "BANK|CASH". A new set with the same members and order does not reset the selection.
    val allowedTypesKey = allowedSourceTypes.joinToString("|") { it.name }
    val defaultSourceType = remember(sourceType, allowedTypesKey) {
        // Falls back in order: the locked type, then the first allowed type, then BANK when the
        // allowed set is empty.
        sourceType ?: allowedSourceTypes.firstAllowedSourceType() ?: SourceType.BANK
    }
    // Changing sourceType or the allowed types discards the saved selection and starts again from
    // the default.
    var selectedSourceTypeRaw by rememberSaveable(sourceType, allowedTypesKey) { mutableStateOf(defaultSourceType) }
    var selectedBankRaw by rememberSaveable { mutableStateOf<BankName?>(null) }
    var isDefaultSource by rememberSaveable { mutableStateOf(false) }
    val showBankDialog = rememberSaveable { mutableStateOf(false) }

    // The baseline that hasFormChanges compares the current fields against. It stays null until a
    // reset or populate sets it.
    var formSnapshot by rememberSaveable(saver = operationSourceSnapshotSaver) { mutableStateOf<SourceOperationRequest?>(null) }
    var appliedNewSourceResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    var appliedLoadedSourceKey by rememberSaveable { mutableStateOf<String?>(null) }
    val gridState = rememberLazyGridState()
    // Keeps digits only, e.g. "1234-5678 90" becomes "1234567890". Both the baseline and the
    // current values pass through it, so spacing alone never counts as a change.
    val normalizeCardNumber: (String) -> String = { input -> input.filter { it.isDigit() } }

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
        // The baseline is rebuilt only for explicit resets, never on the first open.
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

    LaunchedEffect(isEdit, formResetKey) {
        // Skipped in edit mode and once this reset key has been applied. The applied key is
        // saveable, so recreating the screen does not run the reset again and wipe what the user
        // typed. Key 0 is the first open; a larger key requests a fresh form.
        if (isEdit || appliedNewSourceResetKey == formResetKey) return@LaunchedEffect
        // On the first open (key 0) fields go to defaults without setting a baseline, and the
        // selected bank is kept. For later keys the bank is cleared and the baseline is rebuilt,
        // so the fresh form counts as unchanged.
        resetFormToDefaults(syncBaseline = formResetKey > 0)
        if (formResetKey > 0) {
            gridState.scrollToItem(0)
        }
        appliedNewSourceResetKey = formResetKey
        // Forgets the loaded edit source so that returning to edit mode fills the form again, even
        // for the same source id.
        appliedLoadedSourceKey = null
    }

    // Follows the caller when a locked type changes after the first composition.
    LaunchedEffect(sourceType) {
        if (sourceType != null) {
            selectedSourceTypeRaw = sourceType
        }
    }

    LaunchedEffect(defaultSourceType, allowedTypesKey, isEdit) {
        // For a new form that is not locked, a selection outside the allowed set falls back to the
        // default. Locked and edit forms keep their type.
        if (!isEdit && !lockedSourceType && selectedSourceTypeRaw !in allowedSourceTypes) {
            selectedSourceTypeRaw = defaultSourceType
        }
    }

    LaunchedEffect(initialSource?.sourceId, isDetailLoading, isEdit) {
        if (!isEdit) return@LaunchedEffect
        // One key per edited source, e.g. "edit:42". It falls back to sourceId, then to "missing",
        // so a source without an id still gets a stable key.
        val loadedSourceKey = "edit:${initialSource?.sourceId ?: sourceId ?: "missing"}"
        // The key is saveable, so after recreation the loaded values are not applied over the
        // user's edits.
        if (appliedLoadedSourceKey == loadedSourceKey) return@LaunchedEffect
        val source = initialSource
        // Fill only once the detail has finished loading. Without this, a partial or previous
        // source could overwrite the fields.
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
            // Marks this source as applied so later recompositions and restores do not fill the
            // form again.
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

    // Any type other than BANK drops the bank and every bank-only field, so none of them reach the
    // request. Switching back to BANK does not bring the values back. This also runs on the first
    // composition and after populateForm sets the type.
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

    // Submission is blocked while saving, while the detail loads, and in edit mode until the
    // source has loaded.
    val canSubmit = canSubmitOperationForm(isSaveLoading, isEdit, isDetailLoading, initialSource != null)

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

    val isGuidedTourActive = guidedTourState?.isActive() == true
    // Disabled while the discard dialog or a guided tour is showing, so they handle back
    // themselves. Otherwise back goes through the unsaved-changes check.
    PlatformBackHandler(enabled = !discardChangesState.isDialogVisible && !isGuidedTourActive) {
        discardChangesState.handleBackNavigation()
    }

    val windowSize = LocalWindowSize.current
    // Two columns only in landscape wider than XL. All other windows use one column.
    val isLandscapeXL = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE &&
        LocalWindowSize.current.width.isGreaterThan(WindowType.XL)
    val formColumns = if (isLandscapeXL) 2 else 1
    // The type chooser appears only for a new form with no locked type. This also changes grid
    // indices used by the tour.
    val showSourceTypeSelection = !isEdit && sourceType == null

    val localizedSourceTypeTitles = mapOf(
        SourceType.BANK to stringResource(TextKey.bank),
        SourceType.CASH to stringResource(TextKey.cashbox),
        SourceType.WALLET to stringResource(TextKey.wallet),
    )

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

    // Keyed on the state holder so the same dismiss lambda is reused across recompositions.
    val dismissBankDialog = remember(showBankDialog) {
        { showBankDialog.value = false }
    }
    val onBankSelected: (BankName, BankDetails) -> Unit = { bankName, details ->
        applySelectedBank(bankName, details, sourceNameState, { selectedBankRaw = it }, showBankDialog)
    }
    BankScreen(
        showBottomSheet = showBankDialog,
        onDismiss = dismissBankDialog,
        onBankSelected = onBankSelected,
    )

    val sourceTourSteps = sourceGuidedTourSteps(sourceType = guidedTourSourceType)
    // first throws if a step key matches no SourceTourTarget. A null index means the target is not
    // in the grid, so no scroll happens.
    val scrollSourceTourStep: suspend (String) -> Unit = { targetKey ->
        val target = SourceTourTarget.entries.first { it.key == targetKey }
        val index = target.gridIndex(showSourceTypeSelection)
        if (index != null) {
            gridState.scrollToItem(index)
        }
    }

    GuidedTourHost(
        guidedTourState = guidedTourState,
        steps = sourceTourSteps,
        onTargetStep = scrollSourceTourStep,
    ) {
        OperationSourceScaffold(
            isDialog = isDialog,
            topBar = appBarContent,
            content = formContent,
        )
    }

    // Placed last so it draws above the scaffold and the tour.
    UnsavedChangesDialog(state = discardChangesState)
}
