package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.launch

// Content of the balance operation screen: the app bar, the transactions area and the
// row sheet, with their callbacks for loading, adding, editing, submitting and deleting rows.
@Composable
private fun OperationBalanceContent(
    viewModel: OperationBalanceViewModel,
    operationConfig: BalanceOperationConfig,
    operationUiState: BalanceOperationUiState,
    itemKey: BalanceItemKey,
    snackbarHostState: StackedSnakbarHostState,
    onBackClick: () -> Unit,
    saveSuccessMessage: String,
    canSubmitBalances: Boolean,
    canModifyRows: Boolean,
    canCreateOrDeleteRows: Boolean,
    calendarType: CalendarType,
    rows: List<BalanceTransactionModel>,
    operationColumns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    errorTexts: BalanceFieldErrorTexts,
    documentErrors: BalanceDocumentErrorTexts,
    debtorInvalidString: String,
) {
    val coroutineScope = rememberCoroutineScope()
    val submitState by viewModel.submitState.collectAsState()
    var sheetState by remember { mutableStateOf<BalanceRowSheetState?>(null) }
    var isRowSheetVisible by remember { mutableStateOf(false) }
    var hasUserModifiedRows by remember { mutableStateOf(false) }
    // Starts at 0 and resets whenever this content leaves composition.
    var rowIdCounter by remember { mutableStateOf(0L) }

    fun openAddRowSheet(key: BalanceItemKey) {
        // Callers may still trigger this without permission, so the sheet is never opened in that
        // case.
        if (!canCreateOrDeleteRows) return
        sheetState = BalanceRowSheetState(itemKey = key)
        isRowSheetVisible = true
    }

    fun openEditRowSheet(row: BalanceTransactionModel) {
        if (!canModifyRows) return
        // Always built with the screen's own item key, unlike the add sheet, which takes the key
        // it is given.
        sheetState = BalanceRowSheetState.fromRow(itemKey, row, viewModel, calendarType)
        isRowSheetVisible = true
    }

    val topBar: @Composable ColumnScope.() -> Unit = {
        AppBar(
            title = operationConfig.screenTitle,
            // The capital item can't be edited from here
            canEdit = canModifyRows && itemKey != BalanceItemKey.CAPITAL,
            onBackClick = { unsavedChangesHandler.handleBackNavigation() },
            content = {
                OperationBalanceAppBarActions(
                    uiState = operationUiState,
                    snackbarHostState = snackbarHostState,
                    onBackClick = onBackClick,
                    canSubmitBalances = canSubmitBalances,
                    viewModel = viewModel,
                    itemKey = itemKey,
                    saveSuccessMessage = saveSuccessMessage,
                    submitState = submitState,
                )
            },
        )
    }

    val formContent: @Composable ColumnScope.() -> Unit = {
        BalanceTransactionsContent(
            itemKey = itemKey,
            rows = rows,
            operationColumns = operationColumns,
            listViewType = listViewType,
            isLoading = operationUiState.isLoading,
            error = operationUiState.error,
            canModifyRows = canModifyRows,
            canDeleteRows = canCreateOrDeleteRows,
            onRetry = { viewModel.loadTransactionsFor(itemKey) },
            onChangeViewType = { viewType ->
                coroutineScope.launch {
                    // Saving the view type runs in the composition's coroutine scope, so it is
                    // cancelled if the screen leaves composition first.
                    preferencesHelper.put(
                        preferencesFKeys.prefKeyListViewType,
                        viewType.listViewTypeCode
                    )
                }
            },
            onAddRow = { openAddRowSheet(itemKey) },
            onRowClick = ::openEditRowSheet,
            onRowDelete = { rowId ->
                if (canCreateOrDeleteRows) {
                    viewModel.removeBalanceItem(
                        itemKey,
                        rowId
                    )

                    // Set only after the removal call, and only when deleting is allowed.
                    hasUserModifiedRows = true
                }
            },
        )
    }

    val rowSheetContent: @Composable () -> Unit = {
        sheetState?.let { sheet ->
            BalanceRowSheet(
                sheet = sheet,
                onSubmit = submit@{
                    // Permission is checked again at submit time, since it can change while the
                    // sheet is open; a refused submit returns false, the same result as a failed
                    // one.
                    if (!canModifyRows) return@submit false
                    // The row id counter lives in this composable's state: handleRowSubmit gets
                    // the current value and a setter, so the next submit continues from the stored
                    // number instead of restarting at zero.
                    val wasSubmitted = handleRowSubmit(
                        itemKey,
                        sheet,
                        viewModel,
                        rowIdCounter,
                        { newCounter -> rowIdCounter = newCounter },
                        errorTexts,
                        calendarType,
                        documentErrors,
                        debtorInvalidString
                    )
                    // Only a successful submit marks the rows as changed; a rejected or invalid
                    // sheet leaves the flag untouched.
                    if (wasSubmitted) hasUserModifiedRows = true
                    wasSubmitted
                },
            )
        }
    }

    Column {
        topBar()
        formContent()
        // The sheet is added last and only while visible; it shows nothing while no sheet state is
        // set.
        if (isRowSheetVisible) rowSheetContent()
    }
}
