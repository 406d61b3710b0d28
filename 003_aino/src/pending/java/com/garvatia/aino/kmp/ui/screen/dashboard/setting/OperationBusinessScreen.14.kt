package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.MyLazyGridScrollbar

// Lazy grid of business fields inside a box, with a scrollbar and a loading overlay.
@Composable
private fun ColumnScope.operationBusinessColumnContent(
    lazyListState: LazyGridState,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    selectedBusinessTypeName: MutableState<String>,
    businessTypeError: MutableState<String>,
    isBusinessTypeLoading: Boolean,
    selectedBusinessTypeId: MutableState<Long?>,
    businessTypeItems: SnapshotStateList<String>,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    provinceTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    emailTextField: FieldStates,
    isDetailLoading: Boolean
) {
    Box(modifier = Modifier.fillMaxSize()) {
        val windowSize = LocalWindowSize.current
        val isLandscape = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE
        // Two columns only on wide landscape screens
        val widthToCenterScreen = isLandscape && windowSize.width.isGreaterThan(WindowType.XL)
        // With two columns, the horizontal content padding below doubles from 20dp to 40dp.
        val count = if (widthToCenterScreen) 2 else 1
        LazyVerticalGrid(
            columns = GridCells.Fixed(count),
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(
                horizontal = if (count == 2) 40.dp else 20.dp,
                vertical = 10.dp
            ),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // The column count is passed so the items can lay out for one or two columns. The
            // unlabeled `this` here is the grid's LazyGridScope, the innermost receiver, not the
            // outer ColumnScope.
            operationBusinessGridItems(
                businessNameTextField,
                legalNameTextField,
                selectedBusinessTypeName,
                businessTypeError,
                isBusinessTypeLoading,
                selectedBusinessTypeId,
                businessTypeItems,
                activityTextField,
                count,
                nationalIdTextField,
                economicCodeTextField,
                registrationNumberTextField,
                countryTextField,
                provinceTextField,
                cityTextField,
                postalCodeTextField,
                addressTextField,
                phoneTextField,
                faxTextField,
                websiteTextField,
                emailTextField,
                this
            )
        }
        // The scrollbar shares this state object with the grid, so both follow the same scroll
        // position.
        MyLazyGridScrollbar(lazyListState = lazyListState)
        // Later children of a Box draw on top, so the overlay stays last to cover both the grid
        // and the scrollbar while details load.
        OperationLoadingOverlay(visible = isDetailLoading)
    }
}
/**
 * Writing the state value recomposes every composable that reads businessTypeError.
 */
private fun setBusinessTypeError(businessTypeError: MutableState<String>, error: String) {
    businessTypeError.value = error
}
