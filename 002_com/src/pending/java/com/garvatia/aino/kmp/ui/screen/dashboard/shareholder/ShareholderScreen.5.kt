package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourHost
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourStep
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUpdateResult
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import io.github.kormium.decimal.Decimal

// Bottom sheet content: the shareholder form inside the sheet's guided tour host.
@Composable
private fun ColumnScope.ShareholderSheetContent(
    editingItem: MutableState<ShareholderUiItem?>,
    snackbarHostState: StackedSnakbarHostState,
    canSaveShareholders: Boolean,
    guidedTour: GuidedTourState,
    guidedTourSteps: List<GuidedTourStep>,
    viewModel: ShareholderViewModel,
    duplicateMessage: String,
    dismiss: AinoBottomSheetDismissAction
) {
    GuidedTourHost(
        guidedTour,
        guidedTourSteps,
        Modifier.fillMaxWidth(),
        shareholderSheetTourTargetKeys
    ) {
        // This snapshot drives what the form shows. The save lambda reads editingItem itself, so
        // its remember keys can leave editingItem out and still see the current value.
        val target = editingItem.value
        // Both callbacks are remembered so they stay the same across recompositions. The save
        // lambda is rebuilt only when the view model, snackbar host or duplicate message changes.
        ShareholderFormSheet(
            target,
            canSaveShareholders,
            remember(dismiss) { { dismiss() } },
            remember(viewModel, snackbarHostState, duplicateMessage) {
                { contactId: Long, name: String, accountingCode: Long, percent: Decimal ->
                    val item = ShareholderUiItem(
                        contactId = contactId,
                        accountingCode = accountingCode,
                        name = name,
                        percent = percent
                    )
                    // The item being edited is read at save time, not at composition time.
                    val updateResult = viewModel.upsertShareholder(item, editingItem.value?.contactId)
                    // The form gets a Boolean back: false only for a Duplicate result, after the
                    // short error snackbar, and true for every other result.
                    if (updateResult == ShareholderUpdateResult.Duplicate) {
                        snackbarHostState.showErrorSnackbar(
                            duplicateMessage,
                            duration = StackedSnackbarDuration.Short
                        )
                        false
                    } else {
                        true
                    }
                }
            }
        )
    }
}
