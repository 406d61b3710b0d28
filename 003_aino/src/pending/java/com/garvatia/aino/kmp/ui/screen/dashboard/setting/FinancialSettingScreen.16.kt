package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import kotlinx.datetime.LocalDate

/**
 * Each column is at least 420dp wide. At 900dp, removing the 16dp of padding leaves 884dp, which
 * fits 2 × 420 + 8dp spacing = 848dp, so the fields sit side by side. Below that they stack.
 */
@Composable
private fun FinancialYearInfoTab(
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    startDateField: FieldStates,
    endDateField: FieldStates,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    startDateLabel: String,
    endDateLabel: String,
    onFinancialYearChange: (String, LocalDate?, LocalDate?) -> Unit,
) = LazyVerticalGrid(
    columns = GridCells.Adaptive(420.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    modifier = Modifier
        .fillMaxWidth()
        .padding(8.dp)
) {
    // The start field uses ImeAction.Next and the end field uses Done, so the keyboard moves from
    // start to end before finishing.
    item {
        // Both date fields pass startDate and endDate in the same order, so the callee sees the
        // whole range. The argument after them is the state this field writes to, here startDate.
        // Blur passes null instead of a date.
        DateTextField(
            modifier = Modifier.fillMaxWidth(),
            imeAction = ImeAction.Next,
            textFieldValue = startDateField.textField.value,
            label = startDateLabel,
            calendarType = calendarType,
            error = startDateField.error.value,
            onValueChange = {
                startDateField.textField.value = it
                startDateField.error.value = ""
                propagateFinancialYearChange(financialYearTitleField, onFinancialYearChange, startDate, endDate)
            },
            onSelectedDateChange = { date ->
                updateDateField(
                    calendarType, financialYearTitleField, onFinancialYearChange,
                    startDate, endDate, startDate, startDateField, date
                )
            },
            onDateChange = { date ->
                updateDateField(
                    calendarType, financialYearTitleField, onFinancialYearChange,
                    startDate, endDate, startDate, startDateField, date
                )
            },
            onDateBlur = {
                updateDateField(
                    calendarType, financialYearTitleField, onFinancialYearChange,
                    startDate, endDate, startDate, startDateField, null
                )
            }
        )
    }

    item {
        // This is the same call as the start field, but the target state and field are endDate and
        // endDateField. Typing clears the shown error before the change is passed on.
        DateTextField(
            modifier = Modifier.fillMaxWidth(),
            imeAction = ImeAction.Done,
            textFieldValue = endDateField.textField.value,
            label = endDateLabel,
            calendarType = calendarType,
            error = endDateField.error.value,
            onValueChange = {
                endDateField.textField.value = it
                endDateField.error.value = ""
                propagateFinancialYearChange(financialYearTitleField, onFinancialYearChange, startDate, endDate)
            },
            onSelectedDateChange = { date ->
                updateDateField(
                    calendarType, financialYearTitleField, onFinancialYearChange,
                    startDate, endDate, endDate, endDateField, date
                )
            },
            onDateChange = { date ->
                updateDateField(
                    calendarType, financialYearTitleField, onFinancialYearChange,
                    startDate, endDate, endDate, endDateField, date
                )
            },
            onDateBlur = {
                updateDateField(
                    calendarType, financialYearTitleField, onFinancialYearChange,
                    startDate, endDate, endDate, endDateField, null
                )
            }
        )
    }
}
