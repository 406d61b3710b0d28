package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import io.github.kormium.decimal.Decimal

// Lays out the shareholder list with its loading, error and saving state,
// and the bottom sheet for adding or editing an entry.
@Composable
private fun ShareholderScreenBody(
    effectiveLoading: Boolean,
    canSubmitShareholders: Boolean,
    canSaveShareholders: Boolean,
    shareholdersState: State<List<ShareholderUiItem>>,
    totalPercentState: State<Decimal>,
    loadErrorState: MutableState<Throwable?>,
    editingItemState: MutableState<ShareholderUiItem?>,
    sheetOpenedByTourState: MutableState<Boolean>,
    isSavingState: MutableState<Boolean>,
    isSheetVisibleState: MutableState<Boolean>,
    isSheetRenderedState: MutableState<Boolean>,
    viewModel: ShareholderViewModel,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    mySnackBar: StackedSnakbarHostState,
    duplicateMessage: String,
    percentTotalError: String,
    guidedTour: GuidedTourState,
    guidedTourSteps: List<GuidedTourStep>,
    closeSheet: () -> Unit
) {
    // The list and the bottom sheet share one full-size Box, so the sheet is drawn above the list
    // when it is visible.
    Box(modifier = Modifier.fillMaxSize()) {
        // Reading these states inside the Box scope makes this block recompose whenever the list,
        // error, saving flag or total changes.
        val shareholders by shareholdersState
        val loadError by loadErrorState
        val isSaving by isSavingState
        val totalPercent by totalPercentState

        // The submit handler is given the State holders rather than the values read above, so it
        // sees the list and total as they are at the moment of the tap.
        ShareholderContent(
            shareholders = shareholders,
            effectiveLoading = effectiveLoading,
            loadError = loadError,
            isSaving = isSaving,
            canSubmitShareholders = canSubmitShareholders,
            totalPercent = totalPercent,
            onRetryLoad = {
                viewModel.loadShareholders()
            },
            onSheetDismissRequest = {
                onSheetDismissRequest(closeSheet, unsavedChangesHandler, isSheetVisibleState)
            },
            onSubmitShareholders = {
                onSubmitShareholders(
                    canSubmitShareholders = canSubmitShareholders,
                    mySnackBar = mySnackBar,
                    percentTotalError = percentTotalError,
                    viewModel = viewModel,
                    totalPercentState = totalPercentState,
                    shareholdersState = shareholdersState,
                    isSavingState = isSavingState
                )
            },
            onAddNewShareholder = {
                if (!isSaving) {
                    // A null item opens the sheet for a new shareholder; the isSaving check keeps
                    // the sheet closed while a save is running.
                    openSheet(
                        editingItem = editingItemState,
                        sheetOpenedByTour = sheetOpenedByTourState,
                        isSheetRendered = isSheetRenderedState,
                        isSheetVisible = isSheetVisibleState,
                        item = null
                    )
                }
            },
            onEditShareholder = { item ->
                onEditShareholder(
                    isSavingState, editingItemState, sheetOpenedByTourState, isSheetRenderedState, isSheetVisibleState, item
                )
            },
            onItemAction = { item ->
                onShareholderAction(viewModel, isSavingState, item)
            }
        )

        // Dismissing the sheet resets visibility, rendering, the tour flag and the edited item
        // together, so the next open never starts with a stale entry.
        AinoModalBottomSheet(
            isVisible = isSheetVisibleState.value,
            onDismissRequest = {
                isSheetVisibleState.value = false
                isSheetRenderedState.value = false
                sheetOpenedByTourState.value = false
                editingItemState.value = null
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // The sheet takes editingItemState itself, so it shows whichever item was set when the
            // sheet was opened.
            ShareholderSheetContent(
                guidedTour = guidedTour,
                guidedTourSteps = guidedTourSteps,
                canSaveShareholders = canSaveShareholders,
                viewModel = viewModel,
                mySnackBar = mySnackBar,
                duplicateMessage = duplicateMessage,
                editingItemState = editingItemState
            )
        }
    }
}
