package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import kotlinx.datetime.LocalDate

// End date field of the financial year info tab.
@Composable
private fun LazyGridItemScope.financialYearInfoTabLambda15_0_1(
    endDateField: FieldStates,
    endDateLabel: String,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
) {
    // All four callbacks share the same start and end date states. Only typing (onValueChange) is
    // handled without the calendar type; clearing, picking a date and paging months also receive
    // it.
    DateTextField(
        modifier = Modifier.fillMaxWidth(),
        imeAction = ImeAction.Next,
        textField = endDateField.textField.value,
        error = endDateField.error.value,
        label = endDateLabel,
        calendarType = calendarType,
        onValueChange = { value: TextFieldValue ->
            financialYearInfoTabLambda15_0_1_0_0(
                endDateField,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                endDate,
                value
            )
        },
        onClearText = { value: TextFieldValue ->
            financialYearInfoTabLambda15_0_1_1_0(
                endDate,
                endDateField,
                calendarType,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                value
            )
        },
        onSelectDate = { value: LocalDate ->
            financialYearInfoTabLambda15_0_1_2_0(
                endDate,
                endDateField,
                calendarType,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                value
            )
        },
        onNextMonth = { value: LocalDate ->
            financialYearInfoTabLambda15_0_1_3_0(
                endDate,
                endDateField,
                calendarType,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                value
            )
        }
    )
}

/**
 * The item spans `columns` cells, so the value must be at least 1 and no more than the grid's line
 * span.
 */
private fun LazyGridItemSpanScope.financialYearInfoTabLambda15_0_2(columns: Int) =
    GridItemSpan(columns)

// Clears the financial year title and propagates the empty title.
private fun financialYearInfoTabLambda15_0_3_0_0(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    it: TextFieldValue
) {
    // The cleared field keeps the incoming value's other state and only its text is emptied, so it
    // shows nothing even if the cleared value still held text.
    financialYearTitleField.textField.value = it.copy(text = "")
    // A previous error is dropped on every clear.
    financialYearTitleField.error.value = ""
    // The empty string is passed explicitly so the propagated title matches the cleared field.
    financialYearInfoTabPropagateFinancialYearChange(
        financialYearTitleField,
        onFinancialYearChange,
        startDate,
        endDate,
        ""
    )
}

// Stores the typed financial year title and propagates it.
private fun financialYearInfoTabLambda15_0_3_1_0(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    it: TextFieldValue
) {
    // The whole value is kept, so the cursor and selection survive each keystroke.
    financialYearTitleField.textField.value = it
    // A previous error is dropped on every edit.
    financialYearTitleField.error.value = ""
    // Propagates exactly the text just stored in the field.
    financialYearInfoTabPropagateFinancialYearChange(
        financialYearTitleField,
        onFinancialYearChange,
        startDate,
        endDate,
        it.text
    )
}
