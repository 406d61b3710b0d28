package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.datetime.LocalDate

// Grid items of the salary details tab (date and project fields, the description span and its
// value handlers). These members are declared elsewhere in this file and are used here:
// fun onDescriptionChanged(descriptionField: FieldStates, value: TextFieldValue)
// fun onSalaryDateSelected(calendar: CalendarType, dateField: FieldStates, date: LocalDate)

@Composable
private fun LazyGridItemScope.SalaryDateItem(
    dateField: FieldStates,
    readOnly: Boolean,
    calendar: CalendarType
) {
    // Both callbacks are remembered so they keep their identity across recompositions. They are
    // rebuilt only when dateField or calendar changes, so a date is always read in the calendar
    // currently shown. The field stays enabled while readOnly, so it still shows its value and
    // error but cannot be edited.
    DateTextField(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("salary-date"),
        value = dateField.textField.value,
        label = stringResource(TextKey.date),
        leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
        imeAction = ImeAction.Next,
        focusRequester = dateField.focusRequester,
        error = dateField.error.value,
        readOnly = readOnly,
        calendar = calendar,
        enabled = true,
        singleLine = true,
        onValueChange = remember(dateField) { dateField::onValueChange },
        onDateSelected = remember(calendar, dateField) {
            { date: LocalDate -> onSalaryDateSelected(calendar, dateField, date) }
        }
    )
}

@Composable
private fun LazyGridItemScope.SalaryProjectItem(
    form: OperationSalaryRequest,
    readOnly: Boolean,
    onFormChanged: (OperationSalaryRequest) -> Unit
) {
    // The callbacks are remembered with form as a key so each one copies the current form. A
    // lambda kept from an earlier form would write back stale values and drop other edits.
    // Clearing sets projectId to null and projectName to empty, so selectedItemSelector then
    // matches no item.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.project),
        leadingIcon = PhosphorIcons.Duotone.Wrench,
        enable = !readOnly,
        searchable = false,
        dropdownType = DropdownType.PROJECTS,
        onSelected = remember(onFormChanged, form) {
            { id, name, _, _, _ ->
                onFormChanged(
                    form.copy(
                        projectId = id,
                        projectName = name
                    )
                )
            }
        },
        value = form.projectName,
        onClear = remember(onFormChanged, form) {
            { onFormChanged(form.copy(projectId = null, projectName = "")) }
        },
        selectedItemSelector = form.projectId,
        columnName = "SalaryProject",
        clearable = true
    )
}

// The description item spans the whole row.
private fun LazyGridItemSpanScope.salaryDescriptionSpan(columnCount: Int): GridItemSpan =
    GridItemSpan(columnCount)

// Value changes of this field are ignored.
private fun ignoreDescriptionValue(value: TextFieldValue) = Unit

// Clears the description text, keeping the rest of the field value.
private fun clearDescription(descriptionField: FieldStates, value: TextFieldValue) {
    // Clearing goes through onDescriptionChanged, so an empty description gets the same handling
    // as typed input.
    onDescriptionChanged(descriptionField, value.copy(text = ""))
}
