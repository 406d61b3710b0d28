package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.navigation.NavHostController
import com.garvatia.aino.R
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.textToLongOrNull
import com.garvatia.aino.utils.toDateSlash
import kotlinx.datetime.LocalDateTime

private fun setRowDraftJson(rowDraftJson: MutableState<String>, value: String) {
    rowDraftJson.value = value
}

private fun getSettingsSheet(settingsSheet: MutableState<Boolean>): Boolean = settingsSheet.value

fun setSettingsSheet(settingsSheet: MutableState<Boolean>, value: Boolean) {
    settingsSheet.value = value
}

private fun getError(error: MutableState<Boolean>): Boolean = error.value

private fun setError(error: MutableState<Boolean>, value: Boolean) {
    error.value = value
}

private fun openRow(
    rowIndex: MutableState<Int?>,
    rowDraftJson: MutableState<String>,
    rowSheet: MutableState<Boolean>,
    index: Int?,
    row: SalaryRowRequest?,
) {
    setRowIndex(rowIndex, index)
    // With no row, the draft is an empty string. With a row, the sheet receives an encoded copy,
    // so edits do not touch the form's row until it is written back.
    val json = row?.let { localJson.encodeToString(SalaryRowRequest.serializer(), it) }.orEmpty()
    setRowDraftJson(rowDraftJson, json)
    setRowSheet(rowSheet, true)
}

private fun getSaveSettings(saveSettings: MutableState<State<SalarySettingsResponse>>) =
    saveSettings.value

private fun getDefaultSettings(defaultSettings: MutableState<State<SalarySettingsResponse>>) =
    defaultSettings.value

private fun submit(
    initial: OperationSalaryRequest,
    form: OperationSalaryRequest,
    dateText: MutableState<TextFieldValue>,
    calendar: CalendarType,
    numberText: MutableState<TextFieldValue>,
    numberField: FieldStates,
    dateField: FieldStates,
    description: MutableState<TextFieldValue>,
    descriptionField: FieldStates,
    tab: MutableState<Int>,
    rowsError: MutableState<Boolean>,
    isSaving: Boolean,
    canSubmit: Boolean,
    onSave: (OperationSalaryRequest, Boolean) -> Unit,
    invalidText: String,
    requiredField: String,
    saveAndNew: Boolean,
) {
    val dateMillis = toDateSlash(getDateText(dateText).text, calendar)
    val number = getNumberText(numberText).text.takeIf { it.isNotBlank() }
    val amount = number?.textToLongOrNull()
    // Field values are read before this guard, but a blocked, saving or locked form returns here
    // without changing any field error.
    if (!canSubmit || isSaving || form.isLocked) return
    // The number is optional: blank text gives a null number and no error. Text that does not
    // parse, or parses to zero or less (for example "0"), is marked invalid.
    numberField.error.value =
        if (getNumberText(numberText).text.isNotBlank() && (amount == null || amount <= 0)) invalidText else ""
    // A date that cannot be parsed in the chosen calendar sets the date error.
    dateField.error.value = if (dateMillis == null) invalidText else ""
    descriptionField.error.value =
        if (getDescription(description).text.isBlank()) requiredField else ""

    val infoInvalid = listOf(numberField, dateField, descriptionField).any { it.error.value.isNotBlank() }
    // Saving requires at least one row. This flag is recomputed on every submit, so adding a row
    // clears it on the next attempt.
    setError(rowsError, form.rows.isEmpty())
    // Info errors take precedence and open tab 0; tab 1 opens only when the info fields pass and
    // the rows are empty. On save, only the date comes from the field, and the time of day is kept
    // from the initial salary.
    when {
        infoInvalid -> setTab(tab, 0)
        getError(rowsError) -> setTab(tab, 1)
        else -> onSave(
            form.copy(
                number = amount,
                date = LocalDateTime(requireNotNull(dateMillis), initial.date.time),
                description = getDescription(description).text,
            ),
            saveAndNew,
        )
    }
}

fun onNumberChanged(numberField: FieldStates, value: TextFieldValue) {
    numberField.textField.value = value
    // Editing clears the old message. The field is checked again only on the next submit.
    numberField.error.value = ""
}

fun onDateChanged(dateField: FieldStates, value: TextFieldValue) {
    dateField.textField.value = value
    dateField.error.value = ""
}

fun onDescriptionChanged(descriptionField: FieldStates, value: TextFieldValue) {
    descriptionField.textField.value = value
    descriptionField.error.value = ""
}

// Shows the loading or retry layout until the salary is available, then the salary form.
@Composable
private fun OperationSalaryScreenBody(
    initial: OperationSalaryRequest?,
    salaryId: Long?,
    mainNavController: NavHostController,
    onExit: () -> Unit,
    sourceId: Long?,
    defaultDate: LocalDateTime,
    isSaveLoading: MutableState<Boolean>,
    canSubmit: Boolean,
    viewModel: SalaryViewModel,
    showAfterCreate: MutableState<Boolean>,
    isDetailLoading: Boolean,
) {
    if (initial == null) {
        val createExit = remember(mainNavController, onExit) {
            { createExitAction(mainNavController, onExit) }
        }
        SalaryOperationLayout(
            1,
            salaryId != null,
            createExit,
            false,
        ) {
            if (isDetailLoading) {
                LoadingView()
            } else {
                // The retry button appears only when loading has stopped and no salary is
                // available.
                Button(
                    onClick = remember(sourceId, viewModel) { { retrySalaryLoad(sourceId, viewModel) } },
                    modifier = Modifier.testTag("salary-load-retry"),
                ) {
                    Text(stringResource(R.string.retry))
                }
            }
        }
    } else {
        // A new salary copied from another one starts without its id, number and document, unlocked and on the default date.
        val operation = remember(initial, sourceId, salaryId, defaultDate) {
            if (salaryId == null && sourceId != null) {
                initial.copy(
                    id = null,
                    number = null,
                    date = defaultDate,
                    documentId = null,
                    documentNumber = null,
                    isLocked = false,
                )
            } else {
                initial
            }
        }
        OperationSalaryContent(
            initial = operation,
            isSaving = isSaveLoading.value,
            canSave = canSubmit,
            viewModel = viewModel,
            onExit = remember(mainNavController, onExit) {
                { editExitAction(mainNavController, onExit) }
            },
            onSave = remember(salaryId, showAfterCreate, viewModel) { { item: OperationSalaryRequest, saveAndNew: Boolean ->
                if (salaryId == null) {
                    // This only applies to a new salary. The save-and-new choice is recorded
                    // before the add call starts.
                    setShowAfterCreate(showAfterCreate, saveAndNew)
                    viewModel.addSalary(item)
                } else {
                    viewModel.editSalary(item)
                }
            } },
        )
    }
}
