package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.FrequentDescriptionTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The project picker for the transfer. The form state is passed through unchanged so that
 * onProjectSelected can reach all of it.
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
    // Picking a project hands every field of the transfer form, plus the picked id, name, unit,
    // item and subItem, to onProjectSelected, so that one call may update any of them.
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
 * The free-text description field. Next on the keyboard moves focus on instead of submitting.
 */
@Composable
private fun LazyGridItemScope.descriptionFieldItem(
    description: FieldStates
) {
    // Edits are stored as given, with no trimming or length check here. The error shown is
    // whatever description.error holds.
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
    // columnCount is used as given; it is not checked against maxLineSpan here.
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
    // The copy keeps the rest of the field value and empties only the text. TextFieldValue clamps
    // the old selection to the new empty text.
    amount.textField.value = value.copy(
        text = ""
    )
    // The error is cleared on clear as well as on edit, so an emptied field shows no stale message
    // until it is checked again.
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
    // The first three items use the default span of one cell, so with several columns they share
    // rows.
    item {
        numberFieldItem(transferNumber)
    }
    item {
        dateFieldItem(transferDate, calendarType, transferHour, transferMinute)
    }
    item {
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
    // This is the only item that spans the whole row; the number, date and project items each take
    // one cell. columnCount must be between 1 and the grid's column count, because Compose rejects
    // a span outside that range.
    item(
        span = { fullSpan(columnCount) }
    ) {
        descriptionFieldItem(description)
    }
}
