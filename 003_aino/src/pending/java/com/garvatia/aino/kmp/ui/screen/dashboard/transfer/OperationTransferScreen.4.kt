package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.SuperMenuItem
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.utils.localJson

// Saves the form snapshot as JSON; a blank or unreadable value restores to null.
private val operationTransferSnapshotSaver = Saver<MutableState<OperationTransferRequest?>, String>(
    save = { state ->
        state.value?.let { localJson.encodeToString(OperationTransferRequest.serializer(), it) }.orEmpty()
    },
    restore = { encoded ->
        mutableStateOf(
            encoded
                .takeIf { it.isNotBlank() }
                ?.let { runCatching { localJson.decodeFromString(OperationTransferRequest.serializer(), it) }.getOrNull() }
        )
    }
)

/**
 * Runs the submit steps in order: the canSubmit guard, then validateForm, then the edit or add
 * dispatch. Only one of onUpdate or onSubmit is called per click.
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
    amountError: MutableState<String?>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String?>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String?>,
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
    showAfterCreate: Boolean = false,
) {
    // Returns before validation when submission isn't allowed, so a click that arrives anyway
    // neither runs validation nor sends anything.
    if (!canSubmit) return
    // A failed validation ends the submission here, and neither callback runs.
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
    // Edit mode goes through onUpdate with buildEditRequest and the resolved id. Add mode goes
    // through onSubmit with buildAddRequest.
    if (isEdit) {
        // The id from the loaded transfer wins over the route's transferId. If both are null, an
        // edit submission does nothing and onUpdate is never called.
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
            showAfterCreate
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
    // While no baseline has been captured, the form always reports that nothing has changed.
    val baseline = originalSnapshot.value ?: return false
    // The id is included only in edit mode, using the same precedence as submitForm. Add-mode
    // snapshots carry a null id.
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
    // Uses OperationTransferRequest's equals, so any difference it detects counts as an unsaved
    // change.
    return current != baseline
}

// ═══════════════════════════════════════════════════════════════
//  Submit Button
// ═══════════════════════════════════════════════════════════════

@Composable
private fun SubmitTransferButton(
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
    amountError: MutableState<String?>,
    pleaseEnterAmountString: String,
    selectedOriginId: MutableState<Long?>,
    originError: MutableState<String?>,
    pleaseSelectOriginString: String,
    selectedDestinationId: MutableState<Long?>,
    destinationError: MutableState<String?>,
    pleaseSelectDestinationString: String,
    isEdit: Boolean,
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
    isSubmitLoading: Boolean,
    submitMenuItems: List<SuperMenuItem>,
) {
    // Every plain value the click uses is a key here, so the lambda is rebuilt when any of them
    // changes. A missing key would leave a stale canSubmit, isEdit or transferId captured. The
    // MutableState holders are read inside submitForm when the click happens, so their current
    // values are used either way.
    val onClick = remember(
        canSubmit, numberField, selectedMainTab, pleaseEnterValidValueString, dateField, calendarType,
        pleaseEnterDateString, amountField, amountError, pleaseEnterAmountString, selectedOriginId, originError,
        pleaseSelectOriginString, selectedDestinationId, destinationError, pleaseSelectDestinationString,
        isEdit, initialTransfer, transferId, onUpdate, originWageField, destinationWageField,
        transferHour, transferMinute, selectedProjectId, selectedProjectName, selectedOriginName,
        selectedOriginType, selectedDestinationName, selectedDestinationType, descriptionField,
        originReferenceField, destinationReferenceField, onSubmit
    ) {
        {
            // The check button always passes false for showAfterCreate.
            submitForm(
                canSubmit, isEdit, initialTransfer, transferId, onUpdate, onSubmit, numberField,
                pleaseEnterValidValueString, dateField, calendarType, pleaseEnterDateString, amountField,
                amountError, pleaseEnterAmountString, selectedOriginId, originError, pleaseSelectOriginString,
                selectedDestinationId, destinationError, pleaseSelectDestinationString, selectedMainTab,
                originWageField, destinationWageField, selectedProjectId, selectedProjectName, selectedOriginName,
                selectedOriginType, selectedDestinationName, selectedDestinationType, descriptionField,
                originReferenceField, destinationReferenceField, transferHour, transferMinute, false
            )
        }
    }

    // enabled and the canSubmit guard in submitForm use the same value.
    AppBarButton(
        onClick = onClick,
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        loading = isSubmitLoading,
        menuItems = submitMenuItems,
        enabled = canSubmit,
    )
}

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
    // Remembered so the callback keeps the same identity across recompositions until the
    // controller or onExit changes.
    val onNavigateUp = remember(mainNavController, onExit) {
        { navigateUpOrExit(mainNavController, onExit) }
    }
    // The flag is written before addTransfer is called, so it already holds this submission's
    // choice while the add runs. Reordering these two lines would leave the previous submission's
    // choice in place during the call.
    val onSubmitClick = remember(showTransferAfterCreate, viewModel) {
        { transfer: OperationTransferRequest, showTransferAfterSuccess: Boolean ->
            showTransferAfterCreate.value = showTransferAfterSuccess
            viewModel.addTransfer(transfer)
        }
    }
    // Keyed only on the view model, because the request is passed in at call time.
    val onEditSubmitClick = remember(viewModel) {
        { transfer: OperationTransferRequest ->
            viewModel.editTransfer(transfer)
        }
    }
    // Edit mode is decided only by whether a transferId was given. The state holders are read here
    // so the content receives plain values.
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
