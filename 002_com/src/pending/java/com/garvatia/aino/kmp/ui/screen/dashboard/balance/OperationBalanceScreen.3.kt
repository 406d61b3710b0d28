package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.InventoryBalanceItemResponse
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel

/**
 * Returns the loaded rows for the five operation-type keys only. Any other key gives an empty list
 * instead of failing.
 */
private fun OperationBalanceViewModel.operationBalanceItems(
    itemKey: BalanceItemKey,
): List<OperationBalanceItemResponse> {
    // The cast checks only for Success, because the type argument is erased at runtime, so each
    // state must really hold an OperationBalanceDataResponse. Loading, error, empty or null data
    // all give an empty list.
    return when (itemKey) {
        BalanceItemKey.BANK ->
            (bankTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.CASH ->
            (cashTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.PETTY_CASH ->
            (pettyCashTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.DEBTORS ->
            (debtorsTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.CREDITORS ->
            (creditorsTransactionsState.value as? State.Success<OperationBalanceDataResponse>)?.data?.list ?: emptyList()
        else -> emptyList()
    }
}

/**
 * Gives an empty list until the inventory state is Success with non-null data.
 */
private fun OperationBalanceViewModel.inventoryItems(): List<InventoryBalanceItemResponse> {
    return (inventoryTransactionsState.value as? State.Success<InventoryBalanceDataResponse>)?.data?.list ?: emptyList()
}

/**
 * Covers only the three "other" keys. Every other key gives an empty list, and a state that is not
 * Success also gives an empty list.
 */
private fun OperationBalanceViewModel.otherBalanceItems(
    itemKey: BalanceItemKey,
): List<OtherBalanceItemResponse> {
    return when (itemKey) {
        BalanceItemKey.OTHER_ASSETS ->
            (otherAssetsTransactionsState.value as? State.Success<OtherBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.OTHER_LIABILITIES ->
            (otherLiabilitiesTransactionsState.value as? State.Success<OtherBalanceDataResponse>)?.data?.list ?: emptyList()
        BalanceItemKey.OTHER_EQUITY ->
            (otherEquityTransactionsState.value as? State.Success<OtherBalanceDataResponse>)?.data?.list ?: emptyList()
        else -> emptyList()
    }
}

/**
 * Lists every key with no else branch, so a new BalanceItemKey needs its own loader here.
 */
private fun OperationBalanceViewModel.loadTransactionsFor(itemKey: BalanceItemKey) {
    when (itemKey) {
        BalanceItemKey.INVENTORY -> loadInventoryTransactions()
        BalanceItemKey.BANK -> loadBankTransactions()
        BalanceItemKey.CASH -> loadCashTransactions()
        BalanceItemKey.PETTY_CASH -> loadPettyCashTransactions()
        BalanceItemKey.DEBTORS -> loadDebtorsTransactions()
        BalanceItemKey.CREDITORS -> loadCreditorsTransactions()
        BalanceItemKey.OTHER_ASSETS -> loadOtherAssetsTransactions()
        BalanceItemKey.OTHER_LIABILITIES -> loadOtherLiabilitiesTransactions()
        BalanceItemKey.OTHER_EQUITY -> loadOtherEquityTransactions()
        BalanceItemKey.DOCUMENTS_RECEIVABLE -> loadReceivableDocumentsTransactions()
        BalanceItemKey.COLLECTING_DOCUMENTS -> loadCollectingDocumentsTransactions()
        BalanceItemKey.PAYABLE_DOCUMENTS -> loadPayableDocumentsTransactions()
        BalanceItemKey.CAPITAL -> loadCapitalTransactions()
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> loadLegalReserveRetainedEarningsTransactions()
    }
}

/**
 * With no else branch, the compiler forces a branch for each new key. Lambda suffix numbers do not
 * follow key order, so pair each key with its builder by key, not by number.
 */
private fun OperationBalanceViewModel.operationUiStateFor(itemKey: BalanceItemKey): BalanceOperationUiState {
    return when (itemKey) {
        BalanceItemKey.INVENTORY ->
            inventoryTransactionsState.value.toOperationUiState { operationUiStateForLambda3(it) }
        BalanceItemKey.BANK ->
            bankTransactionsState.value.toOperationUiState { operationUiStateForLambda0(it) }
        BalanceItemKey.CASH ->
            cashTransactionsState.value.toOperationUiState { operationUiStateForLambda1(it) }
        BalanceItemKey.PETTY_CASH ->
            pettyCashTransactionsState.value.toOperationUiState { operationUiStateForLambda2(it) }
        BalanceItemKey.DEBTORS ->
            debtorsTransactionsState.value.toOperationUiState { operationUiStateForLambda4(it) }
        BalanceItemKey.CREDITORS ->
            creditorsTransactionsState.value.toOperationUiState { operationUiStateForLambda7(it) }
        BalanceItemKey.OTHER_ASSETS ->
            otherAssetsTransactionsState.value.toOperationUiState { operationUiStateForLambda9(it) }
        BalanceItemKey.OTHER_LIABILITIES ->
            otherLiabilitiesTransactionsState.value.toOperationUiState { operationUiStateForLambda10(it) }
        BalanceItemKey.OTHER_EQUITY ->
            otherEquityTransactionsState.value.toOperationUiState { operationUiStateForLambda13(it) }
        BalanceItemKey.DOCUMENTS_RECEIVABLE ->
            receivableDocsTransactionsState.value.toOperationUiState { operationUiStateForLambda5(it) }
        BalanceItemKey.COLLECTING_DOCUMENTS ->
            collectingDocsTransactionsState.value.toOperationUiState { operationUiStateForLambda6(it) }
        BalanceItemKey.PAYABLE_DOCUMENTS ->
            payableDocsTransactionsState.value.toOperationUiState { operationUiStateForLambda8(it) }
        BalanceItemKey.CAPITAL ->
            capitalTransactionsState.value.toOperationUiState { operationUiStateForLambda11(it) }
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS ->
            legalReserveRetainedEarningsTransactionsState.value.toOperationUiState { operationUiStateForLambda12(it) }
    }
}

// Maps a loading state to the list screen's UI state, building rows only on success.
private fun <T> State<out T>.toOperationUiState(
    rows: (T) -> List<BalanceOperationRow>,
): BalanceOperationUiState {
    // Rows are rebuilt from the current state on every call, so they are only kept while the state
    // stays Success.
    return when (this) {
        is State.Success -> BalanceOperationUiState(rows = rows(data), success = true)
        // Loading shows no rows, even if rows were shown before the reload.
        State.Loading -> BalanceOperationUiState(isLoading = true)
        is State.Error -> BalanceOperationUiState(error = error)
        // Empty maps to the default state: not loading, no error and no rows.
        State.Empty -> BalanceOperationUiState()
    }
}
