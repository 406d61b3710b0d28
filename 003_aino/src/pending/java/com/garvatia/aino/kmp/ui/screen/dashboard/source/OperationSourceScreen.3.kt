package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.utils.localJson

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
    selectedBank: MutableState<BankName>,
    isDefault: MutableState<Boolean>,
): Boolean {
    // Without a snapshot there is nothing to compare against, so the form counts as unchanged.
    val originalSnapshot = originalSourceSnapshot.value ?: return false
    // The current form is built with the same helper and the same arguments as the save path, so
    // both sides of the comparison share one shape and differ only where a field was edited.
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
    // Any field that differs from the snapshot, including the type, bank or default flag, marks
    // the form as changed.
    return currentSnapshot != originalSnapshot
}

private fun submitForm(
    canSubmit: Boolean,
    isEdit: Boolean,
    allowedSourceTypes: Set<SourceType>,
    selectedType: MutableState<SourceType>,
    originalSourceId: Long?,
    onUpdate: (SourceOperationRequest) -> Unit,
    onSubmit: (SourceOperationRequest) -> Unit,
    nameField: FieldStates,
    selectedBank: MutableState<BankName>,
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
    // The handler checks canSubmit itself, so a call that arrives while submitting is not allowed
    // does nothing, whatever the button's enabled state.
    if (!canSubmit) return
    // In edit mode the allowed-types check is skipped, so an existing source whose type is outside
    // allowedSourceTypes can still be saved; only new sources are limited to those types.
    if (!isEdit && selectedType.value !in allowedSourceTypes) return
    // Validation failure ends the submit with no request built; the messages are passed in for
    // validateForm to use.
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

    // The same id is passed as both originalSourceId and sourceId, so an edit request carries the
    // id of the source being edited, and a new source carries null for both.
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

    // isEdit alone decides whether the request goes to onUpdate or onSubmit.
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
            // Malformed JSON, or JSON that no longer fits SourceOperationRequest, gives no
            // snapshot instead of throwing while state is restored.
            runCatching { localJson.decodeFromString(SourceOperationRequest.serializer(), it) }.getOrNull()
        }
    )

/**
 * Wires navigation and the view model's add and edit calls into the form; a non-null sourceId puts
 * the form in edit mode.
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
    val formResetKey = formResetKey(formResetKeyDelegate)
    OperationSourceContent(
        onBackClick = remember(mainNavController) {
            {
                mainNavController.navigateUp()
            }
        },
        onSubmit = remember(submittedSourceType, viewModel) {
            { request: SourceOperationRequest ->
                submittedSourceType.value = request.type
                // The type is stored before the view model gets the request, so it is already set
                // while the add is handled.
                viewModel.addSource(request)
            }
        },
        onUpdate = remember(submittedSourceType, viewModel) {
            { request: SourceOperationRequest ->
                submittedSourceType.value = request.type
                // As with adding, the type is stored before the edit is handed to the view model.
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

private fun ignoreSourceRequest(request: SourceOperationRequest) = Unit

private fun ignoreEditedSourceRequest(request: SourceOperationRequest) = Unit

/**
 * Gives the enum constant's declared name, not a localized label.
 */
private fun sourceTypeName(type: SourceType): CharSequence = type.name

// Keeps only the digits of a card number.
private fun normalizeCardNumberInput(input: String): String = input.filter { it.isDigit() }

/**
 * App bar save button that runs the same guarded submit path as the form.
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
    selectedBank: MutableState<BankName>,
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
    // The click lambda is rebuilt whenever one of the listed inputs changes. The spinner shows
    // while saving, and while the detail is loading only in edit mode, because && binds tighter
    // than ||: with isSaveLoading false, isEdit true and isDetailLoading true it shows; with
    // isEdit false it does not.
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
