package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel

// Add-row button, shown only when rows can be created and the list loaded without error;
// it collapses while the visible list scrolls down.
@Composable
private fun BalanceTransactionsAddButton(
    enableCreateAction: Boolean,
    isLoading: Boolean,
    error: Throwable?,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    rows: List<BalanceOperationRow>,
    onAddRowClick: () -> Unit,
) {
    // The button is hidden while rows load or after a load error, even when creation is allowed.
    if (enableCreateAction && !isLoading && error == null) {
        val text = stringResource(TextKey.add_row)
        // Only the table view types follow scrolling, each through its own list state. Any other
        // view type keeps the button extended.
        val extended = when (listViewType) {
            ListViewType.TABLE_VERTICAL -> rowListState.isScrollingUp()
            ListViewType.TABLE -> rowTableState.isScrollingUp()
            else -> true
        }
        // isLast is true only when there are no rows yet.
        AddFloatingButton(
            text = text,
            extended = extended,
            isLast = rows.isEmpty(),
            onClick = onAddRowClick
        )
    }
}
/**
 * Stores the value as given, selection included.
 */
private fun setSearchText(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it
}
/**
 * Only the text is emptied; the other fields come from the given value.
 */
private fun clearSearchText(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it.copy(text = "")
}
/**
 * Stores the value as given, selection included.
 */
private fun setSearchTextFromList(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it
}
/**
 * Only the text is emptied; the other fields come from the given value.
 */
private fun clearSearchTextFromList(searchTextField: FieldStates, it: TextFieldValue) {
    searchTextField.textField.value = it.copy(text = "")
}
// Bottom sheet content: shows the row form for the current sheet, if any.
@Composable
private fun operationBalanceSheetContent(
    currentSheet: BalanceRowSheetState?,
    itemKey: BalanceItemKey,
    platform: Platform,
    canModifyRows: Boolean,
    viewModel: OperationBalanceViewModel,
    rowIdCounter: MutableState<Int>,
    errorTexts: BalanceFieldErrorTexts,
    calendarType: CalendarType,
    documentErrors: BalanceDocumentErrorTexts,
    debtorInvalidString: String,
    hasUserModifiedRows: MutableState<Boolean>,
    sheetScope: ColumnScope,
    dismiss: AinoBottomSheetDismissAction,
) {
    // With no current sheet nothing is rendered, and no callbacks are created.
    val sheet = currentSheet ?: return
    // The same lambda instance is kept across recompositions while dismiss is unchanged, so the
    // sheet does not receive a new callback on each pass.
    val onDismiss = remember(dismiss) {
        { dismiss.invoke() }
    }
    // Every value that submitBalanceRows reads is a key, so the lambda is rebuilt whenever any of
    // them changes. Dropping a key would leave a lambda that submits with stale inputs.
    // rowIdCounter and hasUserModifiedRows are keyed by their state holders, so their current
    // values are read when submit runs.
    val onSubmit = remember(
        canModifyRows,
        itemKey,
        sheet,
        viewModel,
        errorTexts,
        calendarType,
        documentErrors,
        debtorInvalidString,
        rowIdCounter,
        hasUserModifiedRows,
    ) {
        {
            submitBalanceRows(
                canModifyRows = canModifyRows,
                itemKey = itemKey,
                sheet = sheet,
                viewModel = viewModel,
                errorTexts = errorTexts,
                calendarType = calendarType,
                documentErrors = documentErrors,
                debtorInvalidString = debtorInvalidString,
                rowIdCounter = rowIdCounter,
                hasUserModifiedRows = hasUserModifiedRows,
            )
        }
    }
    // onDismiss and onSubmit are the remembered lambdas above, so they keep the same instances
    // between recompositions until their keys change.
    BalanceRowFormSheet(
        itemKey = itemKey,
        sheet = sheet,
        platform = platform,
        onDismiss = onDismiss,
        onSubmit = onSubmit
    )
}
/**
 * In each of these helpers, a null response and a null list both give an empty row list. Callers
 * can then render or count rows without null checks.
 */
private fun bankBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toBankBalanceRows() ?: emptyList()
private fun cashBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toCashBalanceRows() ?: emptyList()
private fun pettyCashBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toPettyCashBalanceRows() ?: emptyList()
private fun inventoryBalanceRowsOrEmpty(response: InventoryBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toInventoryBalanceRows() ?: emptyList()
private fun debtorsBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toDebtorsBalanceRows() ?: emptyList()
private fun receivableDocsBalanceRowsOrEmpty(
    response: ReceivableDocumentsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toReceivableDocsBalanceRows() ?: emptyList()
private fun collectingDocsBalanceRowsOrEmpty(
    response: CollectingDocumentsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toCollectingDocsBalanceRows() ?: emptyList()
private fun creditorsBalanceRowsOrEmpty(response: OperationBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toCreditorsBalanceRows() ?: emptyList()
private fun payableDocsBalanceRowsOrEmpty(
    response: PayableDocumentsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toPayableDocsBalanceRows() ?: emptyList()
private fun otherAssetsBalanceRowsOrEmpty(response: OtherBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toOtherAssetsBalanceRows() ?: emptyList()
private fun otherLiabilitiesBalanceRowsOrEmpty(response: OtherBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toOtherLiabilitiesBalanceRows() ?: emptyList()
private fun capitalBalanceRowsOrEmpty(response: CapitalBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toCapitalBalanceRows() ?: emptyList()
private fun legalReserveBalanceRowsOrEmpty(
    response: LegalReserveRetainedEarningsBalanceDataResponse?,
): List<BalanceOperationRow> = response?.list?.toLegalReserveRetainedEarningsBalanceRows() ?: emptyList()
private fun otherEquityBalanceRowsOrEmpty(response: OtherBalanceDataResponse?): List<BalanceOperationRow> =
    response?.list?.toOtherEquityBalanceRows() ?: emptyList()
