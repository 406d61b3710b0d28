package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.isGreaterThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize

/**
 * Shared shell for the salary operation screen, with a save header, the caller's content, and a
 * tab footer.
 */
@Composable
private fun SalaryOperationLayout(
    currentTab: Int,
    isEditing: Boolean,
    onBackClick: () -> Unit,
    tabsEnabled: Boolean = true,
    onTabSelected: (Int) -> Unit = {},
    isSaving: Boolean = false,
    canSave: Boolean = false,
    onSave: (Boolean) -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val windowSize = LocalWindowSize.current
    val landscape = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE
    // Wider side spacing on extra-large windows
    val horizontalPadding = if (windowSize.width.isGreaterThanOrEqualTo(WindowType.XXL)) 200.dp else 110.dp
    // When tabsEnabled is false, the footer gets INIT_INT instead of currentTab. Landscape windows
    // get 15 dp of footer top padding and others get 25 dp.
    PatternFormLayout(
        0.dp,
        null,
        horizontalPadding,
        1500.dp,
        900.dp,
        false,
        header = {
            PatternFormHeader(
                onBackClick = onBackClick,
                canSave = canSave,
                isSaving = isSaving,
                isEditing = isEditing,
                onSave = onSave,
            )
        },
        content = { content() },
        footer = {
            MenuTabLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (landscape) 15.dp else 25.dp),
                currentSelectedTab = if (tabsEnabled) currentTab else INIT_INT,
                listTabs = listTabs,
                onTabSelected = onTabSelected,
            )
        },
    )
}

/**
 * Details tab: number, date and description fields laid out in a scrolling grid. Edits go out only
 * through onFormChanged.
 */
@Composable
private fun SalaryDetailsTab(
    columnCount: Int,
    horizontalPadding: Dp,
    numberField: FieldStates,
    dateField: FieldStates,
    descriptionField: FieldStates,
    form: OperationSalaryRequest,
    readOnly: Boolean,
    onFormChanged: (OperationSalaryRequest) -> Unit,
) {
    // Read from the composition and passed down for the date field.
    val calendarType = LocalCalendar.current
    // Read through the State delegate so that a change to the number text recomposes this tab and
    // passes the new value down as currentNumber.
    val currentNumber by numberField.textField
    // The same columnCount sets the fixed grid columns and is passed to OperationGridComponent, so
    // both use one column count.
    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columnCount),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = horizontalPadding)
            .testTag("salary-details-grid"),
        lazyGridState = rememberLazyGridState(),
        contentPaddingValues = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(space = 20.dp),
    ) {
        OperationGridComponent(
            numberField = numberField,
            readOnly = readOnly,
            currentNumber = currentNumber,
            dateField = dateField,
            calendarType = calendarType,
            form = form,
            onFormChanged = onFormChanged,
            columnCount = columnCount,
            descriptionField = descriptionField,
        )
    }
}
