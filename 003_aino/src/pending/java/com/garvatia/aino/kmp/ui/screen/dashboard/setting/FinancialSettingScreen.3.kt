package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getDateFormat
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.atTime

/**
 * Returns null unless both dates are set; each date is turned into midnight of that day, so any
 * time of day is dropped.
 */
private fun buildFinancialYearDates(
    startDate: LocalDate?,
    endDate: LocalDate?
): Pair<LocalDateTime, LocalDateTime>? {
    if (startDate == null || endDate == null) return null
    return Pair(startDate.atTime(0, 0), endDate.atTime(0, 0))
}

/**
 * A missing date becomes an empty string, which clears the text field instead of showing a
 * placeholder.
 */
private fun formatFinancialDate(date: LocalDate?, calendarType: CalendarType): String {
    return date?.let { it.getDateFormat(DateTimeFormat.YYYY_MM_DD, calendarType) }.orEmpty()
}

/**
 * Reports a change only when both dates are set. While either is missing, the change is dropped
 * without any callback.
 */
private fun propagateFinancialYearChange(
    field: FieldStates,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    title: String
) {
    val dates = buildFinancialYearDates(startDate.value, endDate.value)
    if (dates != null) {
        val (start, end) = dates
        onFinancialYearChange(title, start, end)
    }
}

/**
 * All three checks always run, so every invalid field shows its error in one pass rather than
 * stopping at the first one.
 */
private fun validateFinancialYearFields(
    financialYearTitleField: FieldStates,
    startDateField: FieldStates,
    endDateField: FieldStates,
    startDate: LocalDate?,
    endDate: LocalDate?,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String
): Boolean {
    var isValid = true

    if (startDate == null) {
        startDateField.error.value = startDateRequiredMessage
        isValid = false
    } else {
        startDateField.error.value = ""
    }

    if (endDate == null) {
        endDateField.error.value = endDateRequiredMessage
        isValid = false
    } else if (startDate != null && startDate > endDate) {
        startDateField.error.value = startDateBeforeEndMessage
        endDateField.error.value = endDateRequiredMessage
        isValid = false
    } else if (startDate != null){
        startDateField.error.value = ""
        endDateField.error.value = ""
    }

    // The title is trimmed, so a title of spaces alone counts as blank.
    val title = financialYearTitleField.textField.value.text.trim()
    if (title.isBlank()) {
        financialYearTitleField.error.value = financialYearTitleRequiredMessage
        isValid = false
    }else{
        financialYearTitleField.error.value = ""
    }

    return isValid
}

@Composable
private fun FinancialYearInfoTab(
    columns: Int,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    onSaveFinancialYear: (EditFinancialYearRequest) -> Unit,
    calendarType: CalendarType,
    registerOnSave: (() -> Unit) -> Unit,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String
) {
    // These are plain remember, not saveable. The LaunchedEffects on startDateValue and
    // endDateValue below reseed them whenever the caller's values change.
    val startDate = remember { mutableStateOf(startDateValue?.date) }
    val endDate = remember { mutableStateOf(endDateValue?.date) }

    val financialYearTitleField = rememberTextField(
        TextFieldValue(financialYearTitleValue),
        ""
    )
    var lastSuggestedFinancialYearTitle by rememberSaveable { mutableStateOf("") }

    // Keyed on calendarType, so switching calendars discards the saved text and errors. The
    // calendarType effect below then reformats both dates.
    val startDateText = rememberSaveable(calendarType, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(formatFinancialDate(startDate.value, calendarType)))
    }
    val startDateField = FieldStates(
        startDateText,
        rememberSaveable(calendarType) { mutableStateOf("") },
        rememberSaveable(calendarType) { mutableStateOf("") },
        FocusRequester()
    )
    val endDateText = rememberSaveable(calendarType, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(formatFinancialDate(endDate.value, calendarType)))
    }
    val endDateField = FieldStates(
        endDateText,
        rememberSaveable(calendarType) { mutableStateOf("") },
        rememberSaveable(calendarType) { mutableStateOf("") },
        FocusRequester()
    )
    // Recomputed whenever the end date or calendar changes. It is empty while there is no end
    // date.
    val suggestedFinancialYearTitle = endDate.value?.let { calculatedEndDate ->
        stringResource(
            TextKey.fiscal_year_ending_value,
            calculatedEndDate.getDateFormat(
                DateTimeFormat.YYYY_MM_DD,
                calendarType
            )
        )
    }.orEmpty()

    LaunchedEffect(financialYearTitleValue) {
        updateText(financialYearTitleField, financialYearTitleValue)
    }

    // Apply the suggested title only while the user hasn't typed a title of their own.
    LaunchedEffect(suggestedFinancialYearTitle) {
        if (suggestedFinancialYearTitle.isBlank()) return@LaunchedEffect

        // lastSuggestedFinancialYearTitle holds the last suggestion applied. If the current title
        // still equals it, the user has not edited it and it can be replaced. For example, after
        // suggestion A is applied, a new end date yields B and the title A becomes B. If the user
        // had typed their own title, it stays.
        val currentTitle = financialYearTitleField.textField.value.text
        val shouldApplySuggestion =
            currentTitle.isBlank() || currentTitle == lastSuggestedFinancialYearTitle

        if (shouldApplySuggestion) {
            updateText(financialYearTitleField, suggestedFinancialYearTitle)
            financialYearTitleField.error.value = ""
            propagateFinancialYearChange(
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                endDate,
                suggestedFinancialYearTitle
            )
        }

        // This is recorded even when the suggestion was not applied. A user-typed title is never
        // equal to a later suggestion, so it keeps being left alone.
        lastSuggestedFinancialYearTitle = suggestedFinancialYearTitle
    }

    // A new value from the caller overwrites any local date edit and its text.
    LaunchedEffect(startDateValue) {
        startDate.value = startDateValue?.date
        updateText(startDateField, formatFinancialDate(startDate.value, calendarType))
    }

    LaunchedEffect(endDateValue) {
        endDate.value = endDateValue?.date
        updateText(endDateField, formatFinancialDate(endDate.value, calendarType))
    }

    LaunchedEffect(calendarType) {
        updateText(startDateField, formatFinancialDate(startDate.value, calendarType))
        updateText(endDateField, formatFinancialDate(endDate.value, calendarType))
    }

    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        ) {
        financialYearGridContent(
            startDateField = startDateField,
            startDateLabel = startDateLabel,
            calendarType = calendarType,
            financialYearTitleField = financialYearTitleField,
            onFinancialYearChange = onFinancialYearChange,
            startDate = startDate,
            endDate = endDate,
            endDateField = endDateField,
            endDateLabel = endDateLabel,
            columns = columns,
            financialYearTitleLabel = financialYearTitleLabel
        )
    }

    // The save action is read through updated state, so the callback registered once below always
    // uses the latest messages, fields and onSaveFinancialYear.
    val saveFinancialYearAction by rememberUpdatedState<() -> Unit> {
        if (!validateFinancialYearFields(
                financialYearTitleField = financialYearTitleField,
                startDateField = startDateField,
                endDateField = endDateField,
                startDate = startDate.value,
                endDate = endDate.value,
                startDateRequiredMessage = startDateRequiredMessage,
                endDateRequiredMessage = endDateRequiredMessage,
                financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
                startDateBeforeEndMessage = startDateBeforeEndMessage
            )
        ) {
            return@rememberUpdatedState
        }
        // A passing validation means both dates were non-null, so this fallback return is not
        // reached in practice. These names shadow the date states for the rest of the lambda.
        val (startDate, endDate) =
            buildFinancialYearDates(startDate.value, endDate.value)
                ?: return@rememberUpdatedState
        // The title is saved trimmed, matching the check in validateFinancialYearFields.
        val request = EditFinancialYearRequest(
            title = financialYearTitleField.textField.value.text.trim(),
            startDate = startDate,
            endDate = endDate
        )
        onSaveFinancialYear(request)
    }

    // Registration runs once. Later recompositions reach the newest action through
    // saveFinancialYearAction.
    LaunchedEffect(Unit) {
        registerOnSave { saveFinancialYearAction() }
    }

}

private fun LazyGridScope.financialYearGridContent(
    startDateField: FieldStates,
    startDateLabel: String,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    endDateField: FieldStates,
    endDateLabel: String,
    columns: Int,
    financialYearTitleLabel: String
) {
    item {
        CompDatePickerField(
            label = startDateLabel,
            date = startDate.value,
            dateFiledState = startDateField,
            calendarType = calendarType,
            onDateSelect = { calculatedStartDate ->
                startDate.value = calculatedStartDate
                propagateFinancialYearChange(
                    financialYearTitleField,
                    onFinancialYearChange,
                    startDate,
                    endDate,
                    financialYearTitleField.textField.value.text
                )
            }
        )
    }

    item {
        // This range picker has no field state of its own, so it writes both date texts itself
        // before propagating.
        CompDateRangePickerField(
            startDate = startDate.value,
            endDate = endDate.value,
            isSelectableDates = true,
            onDateRangeSelect = { calculatedStartDate, calculatedEndDate ->
                startDate.value = calculatedStartDate
                updateText(startDateField, formatFinancialDate(calculatedStartDate, calendarType))
                endDate.value = calculatedEndDate
                updateText(endDateField, formatFinancialDate(calculatedEndDate, calendarType))
                propagateFinancialYearChange(
                    financialYearTitleField,
                    onFinancialYearChange,
                    startDate,
                    endDate,
                    financialYearTitleField.textField.value.text
                )
            }
        )
    }

    item {
        CompDatePickerField(
            label = endDateLabel,
            date = endDate.value,
            dateFiledState = endDateField,
            calendarType = calendarType,
            onDateSelect = { calculatedEndDate ->
                endDate.value = calculatedEndDate
                propagateFinancialYearChange(
                    financialYearTitleField,
                    onFinancialYearChange,
                    startDate,
                    endDate,
                    financialYearTitleField.textField.value.text
                )
            }
        )
    }

    textFiledState(
        financialYearTitleField,
        financialYearTitleLabel,
        false,
        1,
        columns,
    ) { updateText ->
        onFinancialYearChange(
            updateText,
            buildFinancialYearDates(startDate.value, endDate.value)?.first ?: return@textFiledState,
            buildFinancialYearDates(startDate.value, endDate.value)?.second
                ?: return@textFiledState,
        )
    }
}
