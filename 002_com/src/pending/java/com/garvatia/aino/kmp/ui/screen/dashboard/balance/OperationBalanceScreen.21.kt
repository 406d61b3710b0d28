package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.platform.PreferencesHelper
import org.koin.compose.koinInject

@Composable
private fun OperationBalanceContent(
    itemKey: BalanceItemKey,
    viewModel: OperationBalanceViewModel,
    openingBalanceReadOnly: Boolean = false,
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = koinInject(),
    onBackClick: () -> Unit
) {
    val submitState by viewModel.submitState.collectAsState()
    val balanceRows = rememberSaveable { mutableStateOf<List<BalanceRowUi>>(emptyList()) }
    // Saved so numbering continues from the same value after state is restored.
    var rowIdCounter by rememberSaveable { mutableStateOf(1L) }
    // Held with remember, not rememberSaveable, so it resets to null when state is restored, while
    // isRowSheetVisible is kept.
    var sheetState by remember {
        mutableStateOf<BalanceRowSheetState?>(null)
    }
    var appliedBalanceItemKey by rememberSaveable { mutableStateOf<String?>(null) }
    var hasSeenInitialLoading by rememberSaveable { mutableStateOf(false) }
    var rowsBaselineFingerprint by rememberSaveable { mutableStateOf<String?>(null) }
    var hasUserModifiedRows by rememberSaveable { mutableStateOf(false) }
    var isRowSheetVisible by rememberSaveable { mutableStateOf(false) }
    var hasRequestedInitialLoad by rememberSaveable { mutableStateOf(false) }

    val currentItemKey = itemKey
    // Read-only mode overrides whatever the view model allows for this item.
    val canModifyRows = !openingBalanceReadOnly && viewModel.canModifyBalanceRows(currentItemKey)
    val canCreateOrDeleteRows =
        !openingBalanceReadOnly && viewModel.canCreateOrDeleteBalanceRows(currentItemKey)
    // Recomputed on every recomposition so hasUnsavedRows compares the current rows against the
    // baseline.
    val rowsFingerprint = balanceRows.value.toFingerprint()
    val calendarType = viewModel.getCalendarType(itemKey)

    // Rows count as unsaved only once the user has edited them and they differ from the loaded baseline.
    fun hasUnsavedRows(): Boolean {
        // With no baseline fingerprint yet, nothing can count as unsaved.
        val baseline = rowsBaselineFingerprint ?: return false
        return canModifyRows && hasUserModifiedRows && rowsFingerprint != baseline
    }

    fun openAddRowSheet() {
        if (!canCreateOrDeleteRows) return
        sheetState = createDefaultSheetState(currentItemKey)
        // The sheet opens only if a state could be built; a null state leaves it closed.
        isRowSheetVisible = sheetState != null
    }

    fun openEditRowSheet(rowId: Long) {
        if (!canModifyRows) return
        sheetState = createSheetStateFromItem(itemKey, viewModel, rowId, calendarType)
        // An unknown rowId gives a null state, so the sheet stays closed.
        isRowSheetVisible = sheetState != null
    }

    fun closeRowSheet() {
        // Hides the sheet before clearing its state.
        isRowSheetVisible = false
        sheetState = null
    }
}

// Joins the category and item titles, or returns the category title alone.
private fun buildTitle(categoryTitle: String, itemTitle: String, includeItem: Boolean = true): String =
    if (includeItem) "$categoryTitle - $itemTitle" else categoryTitle

@Composable
private fun OperationBalanceScreenContent(
    selectedItemKey: BalanceItemKey,
    viewModel: OperationBalanceViewModel,
    openingBalanceReadOnly: Boolean,
    mainNavController: NavHostController
) {
    OperationBalanceContent(
        itemKey = selectedItemKey,
        viewModel = viewModel,
        openingBalanceReadOnly = openingBalanceReadOnly,
        onBackClick = { mainNavController.navigateUp() }
    )
}

@Composable
private fun OperationBalanceContentAppBarAction(
    operationUiState: BalanceOperationUiState,
    mySnackBar: StackedSnakbarHostState,
    onBackClick: () -> Unit,
    canSubmitBalances: Boolean,
    viewModel: OperationBalanceViewModel,
    itemKey: BalanceItemKey,
    saveSuccessMessage: String,
    submitState: State<com.garvatia.aino.data.model.State<Unit>>
) {
    AppBarButton(
        onClick = {
            if (!canSubmitBalances) return@AppBarButton
            viewModel.setBalances(itemKey) {
                // Runs from the setBalances callback: the success message is queued before leaving
                // the screen.
                mySnackBar.showSuccessSnackbar(
                    saveSuccessMessage,
                    duration = StackedSnackbarDuration.Short
                )
                onBackClick()
            }
        },
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = submitState.value is com.garvatia.aino.data.model.State.Loading ||
            operationUiState.isLoading,
        isVisible = canSubmitBalances
    )
}

@PreviewScreenSizes
@Preview
@Composable
private fun OperationBalancePreview() {
    AinoTheme {
    }
}
