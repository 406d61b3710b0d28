package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.getTimeFormat

/**
 * Draws the date field as one grid item. It reads and writes the transfer date together with its
 * hour and minute.
 */
@Composable
    private fun operationTransferContentDateItem(
        dateField: FieldStates,
        calendarType: CalendarType,
        transferHour: MutableState<Int>,
        transferMinute: MutableState<Int>,
        scope: LazyGridItemScope
    ) {
        scope.apply {
            DateTextField(
                modifier = Modifier.fillMaxWidth(),
                value = dateField.textField.value,
                title = stringResource(TextKey.date) + " (" + operationTransferContentTransferTime(transferHour, transferMinute).getTimeFormat() + ")",
                leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
                focusRequester = dateField.focusRequester,
                readOnly = false,
                imeAction = ImeAction.Next,
                calendarType = calendarType,
                singleLine = true,
                showDatePicker = true,
                showTimePicker = true,
                initialTime = operationTransferContentTransferTime(transferHour, transferMinute),
                errorMessage = dateField.error.value,
                onValueChange = remember(dateField) { { value -> operationTransferContentDateValueChange(dateField, value) } },
                onTextChange = remember(dateField) { { value -> operationTransferContentDateTextChange(dateField, value) } },
                onDateSelected = remember(calendarType, dateField) {
                    { value -> operationTransferContentDateSelected(calendarType, dateField, value) }
                },
                onTimeSelected = remember(transferHour, transferMinute, dateField) {
                    { value -> operationTransferContentTimeSelected(transferHour, transferMinute, dateField, value) }
                }
            )
        }
    }
/**
 * Handles a project choice. It always stores the name and id. Only an automatic pick on a new
 * transfer touches the baseline; edits and manual picks leave it as it was.
 */
private fun operationTransferContentProjectSelected(
    selectedProjectName: androidx.compose.runtime.MutableState<String>,
    selectedProjectId: androidx.compose.runtime.MutableState<Long>,
    isEdit: Boolean,
    originalSnapshot: MutableState<OperationTransferRequest?>,
    amountField: FieldStates,
    originWageField: FieldStates,
    destinationWageField: FieldStates,
    dateField: FieldStates,
    calendarType: CalendarType,
    numberField: FieldStates,
    selectedOriginId: androidx.compose.runtime.MutableState<Long>,
    selectedOriginName: androidx.compose.runtime.MutableState<String>,
    selectedOriginType: androidx.compose.runtime.MutableState<String>,
    selectedDestinationId: androidx.compose.runtime.MutableState<Long>,
    selectedDestinationName: androidx.compose.runtime.MutableState<String>,
    selectedDestinationType: androidx.compose.runtime.MutableState<String>,
    descriptionField: FieldStates,
    originReferenceField: FieldStates,
    destinationReferenceField: FieldStates,
    transferHour: androidx.compose.runtime.MutableState<Int>,
    transferMinute: androidx.compose.runtime.MutableState<Int>,
    id: Long,
    name: String,
    ignored: String,
    extra: Any?,
    isAuto: Boolean
) {
    // The project is stored before any snapshot is built, so both the baseline and the comparison
    // snapshot already carry the new name and id.
    selectedProjectName.value = name
    selectedProjectId.value = id

    // An automatic project pick on a new transfer moves the baseline along when nothing else changed
    if (isAuto && !isEdit) {
        val original = originalSnapshot.value
        // Before any baseline exists, the current form state, including the project just set,
        // becomes the baseline.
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
                isVat = null
            )
        } else {
            // isVat is null here and in the baseline update, so both sides of the comparison are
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
                isVat = null
            )
            // The comparison relies on structural equality of OperationTransferRequest, which
            // copy() implies is a data class, so every field takes part.
            val originalWithProject = original.copy(
                projectName = transferState.projectName,
                projectId = transferState.projectId
            )
            // Copying the project into the old baseline makes this equal only when the project is
            // the sole difference. Any other edit keeps the old baseline, so that edit still
            // counts as unsaved.
            if (originalWithProject == transferState) {
                // Re-basing here makes an automatic project pick count as untouched, so it does
                // not by itself mark a new transfer as changed.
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
                    isVat = null
                )
            }
        }
    }
}
