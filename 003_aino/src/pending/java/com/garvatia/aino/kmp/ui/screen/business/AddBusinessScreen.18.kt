package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.platform.MyLazyGridScrollbar
import kotlinx.coroutines.CoroutineScope

// Lays out the business form: a scrollable grid of fields above a row with the next button.
@Composable
private fun ColumnScope.addBusinessContentLambda34(
    showMoreDetails: Boolean,
    lazyListState: LazyGridState,
    onBusinessTypeSelected: (Long, String) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<BusinessTypeResponse>,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    isBusinessTypeLoading: Boolean,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    isSaving: Boolean,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    currentStep: MutableState<Int>,
) {
    val windowSizeLocal = LocalWindowSize.current

    // Two columns only for wide landscape windows with all details shown
    var spanSize = 1
    // A portrait window, collapsed details or a width at or below XL keeps a single column.
    if (windowSizeLocal.screenOrientation == ScreenOrientation.LANDSCAPE && showMoreDetails && windowSizeLocal.width.isGreaterThan(WindowType.XL))
        spanSize = 2

    // The box takes the column's leftover height with weight(1f), so the button row below always
    // keeps its space and only the grid scrolls.
    Box(
        Modifier
            .fillMaxWidth()
            .weight(1f),
        contentAlignment = Alignment.TopStart
    ) {
        // The column count and side padding both follow spanSize: two columns get 40dp of
        // horizontal padding, one column gets 20dp.
        LazyVerticalGrid(
            modifier = Modifier.then(
                if (windowSizeLocal.screenOrientation == ScreenOrientation.LANDSCAPE) {
                    // In landscape the grid is centered in the box instead of filling it.
                    Modifier.align(Alignment.Center)
                } else {
                    Modifier.fillMaxSize()
                }
            ),
            columns = if (!showMoreDetails) GridCells.Fixed(1) else GridCells.Fixed(spanSize),
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = if (spanSize == 2) 40.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // Items are emitted into this grid's scope (passed as this), and spanSize tells them
            // whether the grid has one or two columns.
            addBusinessContentLambda34000(
                showMoreDetails,
                businessNameTextField,
                legalNameTextField,
                isBusinessTypeLoading,
                onBusinessTypeSelected,
                selectedBusinessTypeName,
                onClearBusinessType,
                businessTypeItems,
                activityTextField,
                spanSize,
                nationalIdTextField,
                economicCodeTextField,
                registrationNumberTextField,
                countryTextField,
                areaTextField,
                cityTextField,
                postalCodeTextField,
                addressTextField,
                phoneTextField,
                faxTextField,
                websiteTextField,
                mailTextField,
                this
            )
        }
        // The scrollbar shares lazyListState with the grid, so it tracks the same scroll position.
        // Drawn after the grid in the Box, it sits on top of it.
        MyLazyGridScrollbar(lazyListState)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The weighted spacer pushes the fixed 150dp button to the row's end.
        Spacer(Modifier.weight(1f))
        MyButton(
            modifier = Modifier.width(150.dp),
            text = stringResource(TextKey.Next),
            textColor = MaterialTheme.colorScheme.onPrimary,
            isLoading = isSaving,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
            ),
            onClick = {
                if (validateName(
                        businessNameTextField,
                        lazyListState,
                        coroutineScope,
                        enterBusinessNameString,
                        businessNameMinLengthString
                    )
                ) {
                    // An empty legal name defaults to the business name
                    if (legalNameTextField.textField.value.text.trim().isEmpty())
                        // The stored value is the trimmed business name, so " Shop " becomes
                        // "Shop".
                        legalNameTextField.updateText(
                            businessNameTextField.textField.value.text.trim()
                        )
                    // The step moves to 3 only after the name passes validation and the legal name
                    // default has been written. Otherwise the form stays on this step.
                    addBusinessContentLambda16(currentStep, 3)
                }
            }
        )
    }
}
