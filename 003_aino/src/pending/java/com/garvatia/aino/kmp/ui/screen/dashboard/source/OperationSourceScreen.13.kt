package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.platform.MyLazyGridScrollbar

/**
 * Lays out the operation source form as a fixed-column grid with a scrollbar and a loading
 * overlay.
 */
@Composable
private fun ColumnScope.OperationSourceFormContent(
    columnCount: Int,
    gridState: LazyGridState,
    allowedSourceTypes: Set<SourceType>,
    hasSourceTypeSelector: Boolean,
    typeTitles: Map<SourceType, String>,
    selectedType: MutableState<SourceType?>,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BankName?>,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    isDefault: MutableState<Boolean>,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    normalizeCardNumber: (String) -> String
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // The grid content lambda is cached and rebuilt only when one of these keys changes, so
        // LazyVerticalGrid receives the same lambda instance across recompositions.
        val content = remember<LazyGridScope.() -> Unit>(
            hasSourceTypeSelector,
            columnCount,
            typeTitles,
            selectedType,
            allowedSourceTypes,
            accountingCodeField,
            nameField,
            showBankDialog,
            selectedBank,
            branchField,
            accountNumberField,
            cardNumberField,
            shebaField,
            accountHolderField,
            posNumberField,
            isDefault,
            internetBankMobileField,
            paymentSwitchNumberField,
            paymentTerminalNumberField,
            shopAcceptorNumberField,
            descriptionField
        ) {
            {
                // The grid scope itself is passed on, so the helper adds its items to this grid.
                operationSourceGridItems(
                    hasSourceTypeSelector,
                    selectedType,
                    columnCount,
                    typeTitles,
                    allowedSourceTypes,
                    accountingCodeField,
                    nameField,
                    showBankDialog,
                    selectedBank,
                    branchField,
                    accountNumberField,
                    cardNumberField,
                    shebaField,
                    accountHolderField,
                    posNumberField,
                    normalizeCardNumber,
                    isDefault,
                    internetBankMobileField,
                    paymentSwitchNumberField,
                    paymentTerminalNumberField,
                    shopAcceptorNumberField,
                    descriptionField,
                    this
                )
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            modifier = Modifier.fillMaxSize().padding(bottom = 10.dp),
            state = gridState,
            contentPadding = PaddingValues(
                horizontal = if (columnCount == 2) {
                    // The two-column layout gets wider side padding than the single-column one.
                    40.dp
                } else {
                    20.dp
                }
            ),
            verticalArrangement = Arrangement.spacedBy(
                20.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(
                20.dp
            ),
            content = content
        )
        // Placed after the grid so it draws on top. It shares gridState so it follows the grid's
        // scroll position.
        MyLazyGridScrollbar(gridState)

        // Drawn last in the Box so it covers both the grid and the scrollbar. It shows only while
        // an existing source's details are loading in edit mode, never when creating one.
        OperationLoadingOverlay(isEdit && isDetailLoading)
    }
}

// Applies the bank picked in the bank dialog to the form and closes the dialog.
private fun onBankSelected(
    nameField: FieldStates,
    selectedBank: MutableState<BankName?>,
    showBankDialog: MutableState<Boolean>,
    bank: BankName,
    details: BankDetails
) {
    // The name field is overwritten with the bank's name, replacing any text typed before the bank
    // was picked.
    nameField.updateText(details.name)
    selectedBank.value = bank
    showBankDialog.value = false
}

@Composable
private fun OperationSourceLayout(
    isDialog: Boolean,
    appBarContent: @Composable RowScope.() -> Unit,
    formContent: @Composable ColumnScope.() -> Unit
) {
    // The back button is hidden when the form is shown as a dialog.
    PatternFormLayout(
        230.dp,
        null,
        300.dp,
        1200.dp,
        700.dp,
        false,
        showBackButton = !isDialog,
        appBarContent = appBarContent,
        formContent = formContent
    )
}
