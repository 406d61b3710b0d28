/*
 * Keeps the opening-balance list for each balance category as Compose state, lets screens edit
 * those lists locally, and sends them back to the repository one category at a time. Each load
 * function collects a repository flow into its category's MutableState, setting Loading first.
 * Upsert and remove calls change a list only when it is already in Success, matching rows by id
 * and making no server call. setBalances reads the current list for a key, maps each row to a
 * request item while dropping rows that lack required fields, and posts the result. It tracks
 * progress in that key's submit StateFlow and, on success, reloads the list before calling the
 * caller's callback.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.CollectingChequeBalanceItemRequest
import com.garvatia.aino.data.model.CollectingChequeBalanceListRequest
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ContactBalanceItemRequest
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.ContactBalanceRemainType
import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.InventoryBalanceItemResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceItemRequest
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceItemResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceListRequest
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceItemRequest
import com.garvatia.aino.data.model.OtherBalanceItemResponse
import com.garvatia.aino.data.model.OtherBalanceListRequest
import com.garvatia.aino.data.model.PaidChequeBalanceItemRequest
import com.garvatia.aino.data.model.PaidChequeBalanceListRequest
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.PayableDocumentsBalanceItemResponse
import com.garvatia.aino.data.model.ProductInventoryItemRequest
import com.garvatia.aino.data.model.ProductInventoryListRequest
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceItemResponse
import com.garvatia.aino.data.model.ReceivedChequeBalanceItemRequest
import com.garvatia.aino.data.model.ReceivedChequeBalanceListRequest
import com.garvatia.aino.data.model.SourceBalanceItemRequest
import com.garvatia.aino.data.model.SourceBalanceListRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.OperationBalanceRepository
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceItemKey
import com.garvatia.aino.utils.reversed
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Returns a new list where the first element matching selector is replaced by item, or where item
 * is appended if nothing matches. Example: rows with ids [1, 2] and an item with id 2 give [1, new
 * 2]; an item with id 3 gives [1, 2, 3]. If several elements match, only the first one is replaced
 * and the others stay.
 */
private fun <T> List<T>.upsert(
    item: T,
    selector: (T) -> Boolean
): List<T> {
    // toMutableList makes a copy, so the receiver, which the current state value may still hold,
    // is left unchanged; callers put the returned list into a new state value.
    val mutable = toMutableList()
    val index = mutable.indexOfFirst(selector)
    if (index >= 0) {
        mutable[index] = item
    } else {
        mutable += item
    }
    return mutable
}

/**
 * Each balance category has two pieces of state: a Compose MutableState holding the loaded list,
 * which local edits rewrite, and a StateFlow holding the result of the last submit of that list.
 * List states start in Loading and submit flows start in Empty, so "not loaded yet" and "never
 * submitted" can be told apart from real results.
 */
class OperationBalanceViewModel(
    internal val operationBalanceRepository: OperationBalanceRepository,
) : ViewModel() {

    /**
     * Bank, cash, petty cash, debtors and creditors share OperationBalanceDataResponse; their
     * loaders differ only in the AccountKey passed to getOpeningTransactions.
     */
    val bankTransactionsState = mutableStateOf<State<OperationBalanceDataResponse>>(State.Loading)
    val cashTransactionsState = mutableStateOf<State<OperationBalanceDataResponse>>(State.Loading)
    val pettyCashTransactionsState =
        mutableStateOf<State<OperationBalanceDataResponse>>(State.Loading)
    val inventoryTransactionsState =
        mutableStateOf<State<InventoryBalanceDataResponse>>(State.Loading)
    val debtorsTransactionsState =
        mutableStateOf<State<OperationBalanceDataResponse>>(State.Loading)
    val creditorsTransactionsState =
        mutableStateOf<State<OperationBalanceDataResponse>>(State.Loading)
    /**
     * The three other-balance lists share one response type and are loaded and submitted with
     * ASSETS, LIABILITIES or SHAREHOLDERS_EQUITY.
     */
    val otherAssetsTransactionsState =
        mutableStateOf<State<OtherBalanceDataResponse>>(State.Loading)
    val otherLiabilitiesTransactionsState =
        mutableStateOf<State<OtherBalanceDataResponse>>(State.Loading)
    val otherEquityTransactionsState =
        mutableStateOf<State<OtherBalanceDataResponse>>(State.Loading)
    val legalReserveRetainedEarningsTransactionsState =
        mutableStateOf<State<LegalReserveRetainedEarningsBalanceDataResponse>>(State.Loading)
    /**
     * Capital is loaded and can have rows removed, but this class has no upsert function for it,
     * setBalances has no branch for it, and submitStateFor returns the fallback flow for it.
     */
    val capitalTransactionsState =
        mutableStateOf<State<CapitalBalanceDataResponse>>(State.Loading)
    val receivableDocsTransactionsState =
        mutableStateOf<State<ReceivableDocumentsBalanceDataResponse>>(State.Loading)
    /**
     * Upserts into this list arrive through upsertReceivableDocsItem and carry the
     * receivable-documents item type.
     */
    val collectingDocsTransactionsState =
        mutableStateOf<State<CollectingDocumentsBalanceDataResponse>>(State.Loading)
    val payableDocsTransactionsState =
        mutableStateOf<State<PayableDocumentsBalanceDataResponse>>(State.Loading)

    // Central submit states exposed to the UI via StateFlow
    private val _inventorySubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    /**
     * setBalances hands each private flow to exactly one submit helper, which is the only code
     * that writes to it; the UI gets a read-only view. Nothing in this class sets a flow back to
     * Empty, so after a submit it keeps its last Success or Error until the next submit.
     */
    val inventorySubmitState = _inventorySubmitState.asStateFlow()
    private val _bankSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val bankSubmitState = _bankSubmitState.asStateFlow()
    private val _cashSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val cashSubmitState = _cashSubmitState.asStateFlow()
    private val _pettyCashSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val pettyCashSubmitState = _pettyCashSubmitState.asStateFlow()
    private val _payableDocsSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val payableDocsSubmitState = _payableDocsSubmitState.asStateFlow()
    private val _receivableDocsSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val receivableDocsSubmitState = _receivableDocsSubmitState.asStateFlow()
    private val _collectingDocsSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val collectingDocsSubmitState = _collectingDocsSubmitState.asStateFlow()
    private val _debtorsSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val debtorsSubmitState = _debtorsSubmitState.asStateFlow()
    private val _creditorsSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val creditorsSubmitState = _creditorsSubmitState.asStateFlow()
    private val _otherAssetsSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val otherAssetsSubmitState = _otherAssetsSubmitState.asStateFlow()
    private val _otherLiabilitiesSubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val otherLiabilitiesSubmitState = _otherLiabilitiesSubmitState.asStateFlow()
    private val _otherEquitySubmitState = MutableStateFlow<State<Unit>>(State.Empty)
    val otherEquitySubmitState = _otherEquitySubmitState.asStateFlow()
    private val _legalReserveRetainedEarningsSubmitState =
        MutableStateFlow<State<Unit>>(State.Empty)
    val legalReserveRetainedEarningsSubmitState =
        _legalReserveRetainedEarningsSubmitState.asStateFlow()

    // Fallback for unsupported item keys
    private val emptySubmitState = MutableStateFlow<State<Unit>>(State.Empty)

    // region - Operation loaders
    fun loadBankTransactions() {
        // Each call launches a new collector in viewModelScope, and that collector is cancelled
        // when the view model is cleared. If this is called again while an earlier collection is
        // still running, both collectors write to bankTransactionsState and the latest emission
        // wins. onStart replaces any loaded list with Loading before the repository emits
        // anything.
        viewModelScope.launch {
            operationBalanceRepository.getOpeningTransactions(
                accountKey = AccountKey.BANK_ACCOUNTS
            ).onStart {
                bankTransactionsState.value = State.Loading
            }.collect {
                // Whatever the repository emits replaces the state as is, so local upserts or
                // removals made since the last load are overwritten.
                bankTransactionsState.value = it
            }
        }
    }

    fun loadCashTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getOpeningTransactions(
                accountKey = AccountKey.CASH_ON_HAND
            ).onStart {
                cashTransactionsState.value = State.Loading
            }.collect {
                cashTransactionsState.value = it
            }
        }
    }

    /**
     * Petty cash is loaded with AccountKey.PETTY_CASH but submitted with SourceType.WALLET in
     * setBalances.
     */
    fun loadPettyCashTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getOpeningTransactions(
                accountKey = AccountKey.PETTY_CASH
            ).onStart {
                pettyCashTransactionsState.value = State.Loading
            }.collect {
                pettyCashTransactionsState.value = it
            }
        }
    }

    /**
     * Inventory uses its own repository call and response type, with no AccountKey.
     */
    fun loadInventoryTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getInventoryTransactions().onStart {
                inventoryTransactionsState.value = State.Loading
            }.collect {
                inventoryTransactionsState.value = it
            }
        }
    }

    /**
     * Debtors and creditors load through the same repository call as bank and cash, using
     * ACCOUNTS_RECEIVABLE and ACCOUNTS_PAYABLE, but they are submitted as contact balances keyed
     * by detailId.
     */
    fun loadDebtorsTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getOpeningTransactions(
                accountKey = AccountKey.ACCOUNTS_RECEIVABLE
            ).onStart {
                debtorsTransactionsState.value = State.Loading
            }.collect {
                debtorsTransactionsState.value = it
            }
        }
    }

    fun loadCreditorsTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getOpeningTransactions(
                accountKey = AccountKey.ACCOUNTS_PAYABLE
            ).onStart {
                creditorsTransactionsState.value = State.Loading
            }.collect {
                creditorsTransactionsState.value = it
            }
        }
    }
    // endregion

    // region - Upsert/remove of single items

    fun upsertBalanceItem(itemKey: BalanceItemKey, item: OperationBalanceItemResponse) {
        // Handles only the five keys whose lists hold OperationBalanceItemResponse; any other key
        // falls to the empty else branch and changes nothing. The item is also dropped when the
        // target list is not in Success.
        when (itemKey) {
            BalanceItemKey.BANK -> upsertOperationBalance(bankTransactionsState, item)
            BalanceItemKey.CASH -> upsertOperationBalance(cashTransactionsState, item)
            BalanceItemKey.PETTY_CASH -> upsertOperationBalance(pettyCashTransactionsState, item)
            BalanceItemKey.DEBTORS -> upsertOperationBalance(debtorsTransactionsState, item)
            BalanceItemKey.CREDITORS -> upsertOperationBalance(creditorsTransactionsState, item)
            else -> {}
        }
    }

    fun upsertInventoryItem(item: InventoryBalanceItemResponse) {
        // Matches rows by id. If the inventory state is not Success with non-null data,
        // updateSuccessState returns without a change and the item is lost.
        updateSuccessState(inventoryTransactionsState) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    fun upsertOtherBalanceItem(itemKey: BalanceItemKey, item: OtherBalanceItemResponse) {
        // Only the three other-balance keys are handled; every other key is ignored.
        when (itemKey) {
            BalanceItemKey.OTHER_ASSETS -> upsertOtherBalance(otherAssetsTransactionsState, item)
            BalanceItemKey.OTHER_LIABILITIES -> upsertOtherBalance(
                otherLiabilitiesTransactionsState,
                item
            )
            BalanceItemKey.OTHER_EQUITY -> upsertOtherBalance(otherEquityTransactionsState, item)
            else -> {}
        }
    }

    fun upsertLegalReserveRetainedEarningsItem(item: LegalReserveRetainedEarningsBalanceItemResponse) {
        // There is a single legal reserve list, so no key is taken; matching is by id.
        updateSuccessState(legalReserveRetainedEarningsTransactionsState) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    fun upsertReceivableDocsItem(
        itemKey: BalanceItemKey,
        item: ReceivableDocumentsBalanceItemResponse
    ) {
        // DOCUMENTS_RECEIVABLE and COLLECTING_DOCUMENTS both take the receivable item type, but
        // each writes to its own list.
        when (itemKey) {
            BalanceItemKey.DOCUMENTS_RECEIVABLE -> upsertReceivableDocs(
                receivableDocsTransactionsState,
                item
            )
            BalanceItemKey.COLLECTING_DOCUMENTS -> upsertCollectingDocs(
                collectingDocsTransactionsState,
                item
            )
            else -> {}
        }
    }

    fun upsertPayableDocsItem(item: PayableDocumentsBalanceItemResponse) {
        // Payable documents have a single list, so no key is needed.
        upsertPayableDocs(payableDocsTransactionsState, item)
    }

    fun removeBalanceItem(itemKey: BalanceItemKey, itemId: Long) {
        // Unlike the upsert functions, this also covers inventory, capital and legal reserve. Each
        // branch drops every row whose id equals itemId, so duplicate ids are all removed and an
        // unknown id leaves an equal list. Lists that are not in Success are left untouched.
        when (itemKey) {
            // Example: ids [1, -2, 3] with itemId -2 give [1, 3], so rows added locally with
            // non-positive ids are removed the same way as server rows.
            BalanceItemKey.BANK -> updateSuccessState(bankTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.CASH -> updateSuccessState(cashTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.PETTY_CASH -> updateSuccessState(pettyCashTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.DEBTORS -> updateSuccessState(debtorsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.CREDITORS -> updateSuccessState(creditorsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.OTHER_ASSETS -> updateSuccessState(otherAssetsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.OTHER_LIABILITIES -> updateSuccessState(otherLiabilitiesTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.OTHER_EQUITY -> updateSuccessState(otherEquityTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.DOCUMENTS_RECEIVABLE -> updateSuccessState(receivableDocsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.COLLECTING_DOCUMENTS -> updateSuccessState(collectingDocsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.INVENTORY -> updateSuccessState(inventoryTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.PAYABLE_DOCUMENTS -> updateSuccessState(payableDocsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            // A capital removal changes only local state, because setBalances has no CAPITAL
            // branch to send it.
            BalanceItemKey.CAPITAL -> updateSuccessState(capitalTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
            BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> updateSuccessState(legalReserveRetainedEarningsTransactionsState) { it.copy(list = it.list.filterNot { item -> item.id == itemId }) }
        }
    }
    // endregion

    // region - Other/Capital/Docs loaders
    fun loadOtherAssetsTransactions() {
        viewModelScope.launch {
            // getOtherOpeningTransactions takes ASSETS here, and submitOtherBalances sends the
            // same key back.
            operationBalanceRepository.getOtherOpeningTransactions(
                accountKey = AccountKey.ASSETS
            ).onStart {
                otherAssetsTransactionsState.value = State.Loading
            }.collect {
                otherAssetsTransactionsState.value = it
            }
        }
    }

    fun loadOtherLiabilitiesTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getOtherOpeningTransactions(
                accountKey = AccountKey.LIABILITIES
            ).onStart {
                otherLiabilitiesTransactionsState.value = State.Loading
            }.collect {
                otherLiabilitiesTransactionsState.value = it
            }
        }
    }

    fun loadOtherEquityTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getOtherOpeningTransactions(
                accountKey = AccountKey.SHAREHOLDERS_EQUITY
            ).onStart {
                otherEquityTransactionsState.value = State.Loading
            }.collect {
                otherEquityTransactionsState.value = it
            }
        }
    }

    fun loadLegalReserveRetainedEarningsTransactions() {
        viewModelScope.launch {
            // Legal reserve and retained earnings have one list with their own repository call and
            // response type.
            operationBalanceRepository.getLegalReserveRetainedEarningsTransactions().onStart {
                legalReserveRetainedEarningsTransactionsState.value = State.Loading
            }.collect {
                legalReserveRetainedEarningsTransactionsState.value = it
            }
        }
    }

    fun loadCapitalTransactions() {
        viewModelScope.launch {
            // Capital has its own repository call; after loading, removeBalanceItem is the only
            // way this class edits it.
            operationBalanceRepository.getCapitalOpeningTransactions().onStart {
                capitalTransactionsState.value = State.Loading
            }.collect {
                capitalTransactionsState.value = it
            }
        }
    }

    fun loadReceivableDocumentsTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getReceivableDocumentsTransactions().onStart {
                receivableDocsTransactionsState.value = State.Loading
            }.collect {
                receivableDocsTransactionsState.value = it
            }
        }
    }

    fun loadCollectingDocumentsTransactions() {
        viewModelScope.launch {
            // Collecting documents load into their own state, while upserts for them use the
            // receivable item type.
            operationBalanceRepository.getCollectingDocumentsTransactions().onStart {
                collectingDocsTransactionsState.value = State.Loading
            }.collect {
                collectingDocsTransactionsState.value = it
            }
        }
    }

    fun loadPayableDocumentsTransactions() {
        viewModelScope.launch {
            operationBalanceRepository.getPayableDocumentsTransactions().onStart {
                payableDocsTransactionsState.value = State.Loading
            }.collect {
                payableDocsTransactionsState.value = it
            }
        }
    }
    // endregion

    // region - Unified Submit API
    /** Returns the submit StateFlow for a specific balance item key. */
    fun submitStateFor(itemKey: BalanceItemKey): StateFlow<State<Unit>> = when (itemKey) {
        // CAPITAL and any other key not listed fall to emptySubmitState. Nothing writes to that
        // flow, so its observers only ever see Empty.
        BalanceItemKey.BANK -> bankSubmitState
        BalanceItemKey.CASH -> cashSubmitState
        BalanceItemKey.PETTY_CASH -> pettyCashSubmitState
        BalanceItemKey.DEBTORS -> debtorsSubmitState
        BalanceItemKey.CREDITORS -> creditorsSubmitState
        BalanceItemKey.OTHER_ASSETS -> otherAssetsSubmitState
        BalanceItemKey.OTHER_LIABILITIES -> otherLiabilitiesSubmitState
        BalanceItemKey.OTHER_EQUITY -> otherEquitySubmitState
        BalanceItemKey.DOCUMENTS_RECEIVABLE -> receivableDocsSubmitState
        BalanceItemKey.COLLECTING_DOCUMENTS -> collectingDocsSubmitState
        BalanceItemKey.INVENTORY -> inventorySubmitState
        BalanceItemKey.PAYABLE_DOCUMENTS -> payableDocsSubmitState
        BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> legalReserveRetainedEarningsSubmitState
        else -> emptySubmitState
    }

    /**
     * Builds the request from the respective state, sends it, and on success reloads
     * the list and calls [onSuccess].
     */
    fun setBalances(
        itemKey: BalanceItemKey,
        onSuccess: () -> Unit = {},
    ) {
        // The list is read from the key's state synchronously and mapped into request items before
        // any coroutine starts, so later local edits do not change a submit that is already under
        // way. If the state is not Success, the helpers map an empty list and still send a request
        // with no items. Keys with no branch, such as CAPITAL, do nothing and never call
        // onSuccess.
        when (itemKey) {
            BalanceItemKey.BANK -> {
                val state = bankTransactionsState.value
                // This callback runs inside the submit collector. It starts a reload in its own
                // coroutine and then calls the caller's onSuccess without waiting for the reloaded
                // list.
                submitSourceBalances(state, SourceType.BANK, _bankSubmitState) {
                    loadBankTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.CASH -> {
                val state = cashTransactionsState.value
                submitSourceBalances(state, SourceType.CASH, _cashSubmitState) {
                    loadCashTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.PETTY_CASH -> {
                val state = pettyCashTransactionsState.value
                // Petty cash goes out as SourceType.WALLET.
                submitSourceBalances(state, SourceType.WALLET, _pettyCashSubmitState) {
                    loadPettyCashTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.DEBTORS -> {
                val state = debtorsTransactionsState.value
                // true marks debtors: amounts are only converted with toDecimal and the request
                // uses the DEBTORS remain type.
                submitContactBalances(state, _debtorsSubmitState, true) {
                    loadDebtorsTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.CREDITORS -> {
                val state = creditorsTransactionsState.value
                // false marks creditors: amounts are also passed through reversed() and the
                // request uses the CREDITORS remain type.
                submitContactBalances(state, _creditorsSubmitState, false) {
                    loadCreditorsTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.OTHER_ASSETS -> {
                val state = otherAssetsTransactionsState.value
                // The AccountKey used to load this list is passed back to the submit.
                submitOtherBalances(AccountKey.ASSETS, state, _otherAssetsSubmitState) {
                    loadOtherAssetsTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.OTHER_LIABILITIES -> {
                val state = otherLiabilitiesTransactionsState.value
                submitOtherBalances(AccountKey.LIABILITIES, state, _otherLiabilitiesSubmitState) {
                    loadOtherLiabilitiesTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.OTHER_EQUITY -> {
                val state = otherEquityTransactionsState.value
                submitOtherBalances(AccountKey.SHAREHOLDERS_EQUITY, state, _otherEquitySubmitState) {
                    loadOtherEquityTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.DOCUMENTS_RECEIVABLE -> {
                val state = receivableDocsTransactionsState.value
                // Receivable documents are submitted as received cheques.
                submitReceivedChequeBalances(state, _receivableDocsSubmitState) {
                    loadReceivableDocumentsTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.COLLECTING_DOCUMENTS -> {
                val state = collectingDocsTransactionsState.value
                // Collecting documents go out as collecting cheques, which need more fields than
                // received cheques.
                submitCollectingChequeBalances(state, _collectingDocsSubmitState) {
                    loadCollectingDocumentsTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.INVENTORY -> {
                val state = inventoryTransactionsState.value
                // Inventory rows are submitted per product.
                submitProductInventories(state, _inventorySubmitState) {
                    loadInventoryTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.PAYABLE_DOCUMENTS -> {
                val state = payableDocsTransactionsState.value
                // Payable documents are submitted as paid cheques.
                submitPaidChequeBalances(state, _payableDocsSubmitState) {
                    loadPayableDocumentsTransactions()
                    onSuccess()
                }
            }
            BalanceItemKey.LEGAL_RESERVE_RETAINED_EARNINGS -> {
                val state = legalReserveRetainedEarningsTransactionsState.value
                // Legal reserve rows are filtered by their amounts before sending.
                submitLegalReserveRetainedEarningsBalances(
                    state,
                    _legalReserveRetainedEarningsSubmitState
                ) {
                    loadLegalReserveRetainedEarningsTransactions()
                    onSuccess()
                }
            }
            else -> {}
        }
    }
    // endregion

    // region - Submit helpers (used by setBalances)
    private fun submitPaidChequeBalances(
        state: State<PayableDocumentsBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        // Rows without a date are skipped because dueDate is required. Ids pass through
        // toServerId, so a row added locally with id 0 or below goes out with a null id, and
        // amountPrice is converted with toDecimal.
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        val items = list.mapNotNull { item ->
            val date = item.date ?: return@mapNotNull null
            PaidChequeBalanceItemRequest(
                id = item.id.toServerId(),
                bankId = item.bankId,
                dueDate = date,
                price = item.amountPrice.toDecimal(),
                number = item.number,
                sayyadNumber = item.sayyadNumber,
                contactName = item.contactName
            )
        }
        // onStart marks the submit as Loading. A Success response becomes Success(Unit, status)
        // and triggers onSuccess, and an Error is copied across. Any other emission, such as a
        // Loading from the repository, is ignored, so the submit state stays Loading until a
        // result arrives.
        viewModelScope.launch {
            operationBalanceRepository.setPaidChequeBalances(
                PaidChequeBalanceListRequest(items)
            ).onStart { submitState.value = State.Loading }.collect { response ->
                when (response) {
                    is State.Success -> {
                        // The repository's status is carried over; only the data is replaced by
                        // Unit.
                        submitState.value = State.Success(Unit, response.status)
                        onSuccess()
                    }
                    is State.Error -> {
                        submitState.value = State.Error(response.error)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun submitLegalReserveRetainedEarningsBalances(
        state: State<LegalReserveRetainedEarningsBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // A row without an accountId is skipped.
        val items = list.mapNotNull { item ->
            val accountId = item.accountId ?: return@mapNotNull null
            // A row is dropped when neither side is above zero. Example: debtor 0 and creditor 0
            // is dropped, and so is debtor -10 with creditor 0. Debtor 250 with creditor 0 is
            // kept.
            if (item.debtor <= Decimal.ZERO && item.creditor <= Decimal.ZERO) return@mapNotNull null

            // A zero side is sent as null, so debtor 250 with creditor 0 goes out as debtor 250
            // and creditor null. A negative side is kept only when the other side is positive, and
            // it is then sent as is.
            LegalReserveRetainedEarningsBalanceItemRequest(
                accountId = accountId,
                debtor = item.debtor.takeIf { it != Decimal.ZERO }?.toDecimal(),
                creditor = item.creditor.takeIf { it != Decimal.ZERO }?.toDecimal()
            )
        }
        viewModelScope.launch {
            operationBalanceRepository.setLegalReserveRetainedEarningsBalances(
                LegalReserveRetainedEarningsBalanceListRequest(items)
            ).onStart { submitState.value = State.Loading }.collect { response ->
                when (response) {
                    is State.Success -> {
                        submitState.value = State.Success(Unit, response.status)
                        onSuccess()
                    }
                    is State.Error -> {
                        submitState.value = State.Error(response.error)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun submitReceivedChequeBalances(
        state: State<ReceivableDocumentsBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // Rows without a date are dropped. Contact and bank fields pass through unchanged, and
        // local non-positive ids become null.
        val items = list.mapNotNull { item ->
            val date = item.date ?: return@mapNotNull null
            ReceivedChequeBalanceItemRequest(
                id = item.id.toServerId(),
                contactId = item.contactId,
                dueDate = date,
                price = item.amountPrice.toDecimal(),
                bankName = item.bankName,
                bankBranch = item.bankBranch,
                bankImage = item.bankImage,
                number = item.number,
                sayyadNumber = item.sayyadNumber
            )
        }
        viewModelScope.launch {
            operationBalanceRepository.setReceivedChequeBalances(
                ReceivedChequeBalanceListRequest(items)
            ).onStart { submitState.value = State.Loading }.collect { response ->
                when (response) {
                    is State.Success -> {
                        submitState.value = State.Success(Unit, response.status)
                        onSuccess()
                    }
                    is State.Error -> {
                        submitState.value = State.Error(response.error)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun submitCollectingChequeBalances(
        state: State<CollectingDocumentsBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // A row is sent only if its due date, handover date and collecting bank id are all
        // present; if any one is null, the whole row is left out of the request.
        val items = list.mapNotNull { item ->
            val dueDate = item.date ?: return@mapNotNull null
            val receivingDate = item.handoverDateToBank ?: return@mapNotNull null
            val bankId = item.bankInCollectionId ?: return@mapNotNull null
            // The item's handoverDateToBank becomes receivingDate, bankInCollectionId becomes
            // bankId, and the item's own bank fields are sent as the cheque's bank.
            CollectingChequeBalanceItemRequest(
                id = item.id.toServerId(),
                contactId = item.contactId,
                dueDate = dueDate,
                price = item.amountPrice.toDecimal(),
                bankName = item.bankName,
                bankBranch = item.bankBranch,
                bankImage = item.bankImage,
                number = item.number,
                sayyadNumber = item.sayyadNumber,
                bankId = bankId,
                receivingDate = receivingDate
            )
        }
        viewModelScope.launch {
            operationBalanceRepository.setCollectingChequeBalances(
                CollectingChequeBalanceListRequest(items)
            ).onStart { submitState.value = State.Loading }.collect { response ->
                when (response) {
                    is State.Success -> {
                        submitState.value = State.Success(Unit, response.status)
                        onSuccess()
                    }
                    is State.Error -> {
                        submitState.value = State.Error(response.error)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun submitProductInventories(
        state: State<InventoryBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // Rows without a productId are skipped. quantity is sent as amount and unitPrice as price,
        // both through toDecimal. The request has no id field, so unlike the cheque helpers it
        // carries no row ids.
        val items = list.mapNotNull { item ->
            item.productId?.let { productId ->
                ProductInventoryItemRequest(
                    productId = productId,
                    amount = item.quantity.toDecimal(),
                    price = item.unitPrice.toDecimal()
                )
            }
        }
        viewModelScope.launch {
            operationBalanceRepository.setProductInventories(ProductInventoryListRequest(items))
                .onStart { submitState.value = State.Loading }.collect { response ->
                    when (response) {
                        is State.Success -> {
                            submitState.value = State.Success(Unit, response.status)
                            onSuccess()
                        }
                        is State.Error -> {
                            submitState.value = State.Error(response.error)
                        }
                        else -> {}
                    }
                }
        }
    }

    private fun submitContactBalances(
        state: State<OperationBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        isDebtor: Boolean,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // detailId is the contact id, and rows without it are dropped. Example: a debtor row with
        // amount 500 is sent with price 500 after toDecimal, while a creditor row with amount 500
        // is sent with that value passed through reversed().
        val items = list.mapNotNull { item ->
            item.detailId?.let { contactId ->
                ContactBalanceItemRequest(
                    contactId = contactId,
                    price = if (isDebtor) item.amount.toDecimal() else item.amount.toDecimal()
                        .reversed()
                )
            }
        }
        viewModelScope.launch {
            // The same isDebtor flag also picks the request's remain type, so debtors and
            // creditors use the same request shape.
            operationBalanceRepository.setContactBalances(
                ContactBalanceListRequest(
                    if (isDebtor) ContactBalanceRemainType.DEBTORS else ContactBalanceRemainType.CREDITORS,
                    items,
                )
            )
                .onStart { submitState.value = State.Loading }.collect { response ->
                    when (response) {
                        is State.Success -> {
                            submitState.value = State.Success(Unit, response.status)
                            onSuccess()
                        }
                        is State.Error -> {
                            submitState.value = State.Error(response.error)
                        }
                        else -> {}
                    }
                }
        }
    }

    private fun submitSourceBalances(
        state: State<OperationBalanceDataResponse>,
        sourceType: SourceType,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // detailId becomes sourceId and amount is sent after toDecimal; rows without a detailId
        // are skipped. The caller's SourceType applies to the whole list.
        val items = list.mapNotNull { item ->
            item.detailId?.let { sourceId ->
                SourceBalanceItemRequest(
                    sourceId = sourceId,
                    price = item.amount.toDecimal()
                )
            }
        }
        viewModelScope.launch {
            operationBalanceRepository.setSourceBalances(
                SourceBalanceListRequest(sourceType = sourceType, items = items)
            ).onStart { submitState.value = State.Loading }.collect { response ->
                when (response) {
                    is State.Success -> {
                        submitState.value = State.Success(Unit, response.status)
                        onSuccess()
                    }
                    is State.Error -> {
                        submitState.value = State.Error(response.error)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun submitOtherBalances(
        accountKey: AccountKey,
        state: State<OtherBalanceDataResponse>,
        submitState: MutableStateFlow<State<Unit>>,
        onSuccess: () -> Unit
    ) {
        val list = (state as? State.Success)?.data?.list ?: emptyList()
        // Rows need an accountId; contact, source, product and description pass through unchanged.
        // Unlike the legal reserve helper, a row whose debtor and creditor are both zero is still
        // sent, with both sides null.
        val items = list.mapNotNull { item ->
            item.accountId?.let { accountId ->
                OtherBalanceItemRequest(
                    accountId = accountId,
                    contactId = item.contactId,
                    sourceId = item.sourceId,
                    productId = item.productId,
                    description = item.description,
                    debtor = item.debtor.takeIf { it != Decimal.ZERO }?.toDecimal(),
                    creditor = item.creditor.takeIf { it != Decimal.ZERO }?.toDecimal()
                )
            }
        }
        viewModelScope.launch {
            // accountKey is passed both as the first argument and inside the request body.
            operationBalanceRepository.setOtherBalances(
                accountKey,
                OtherBalanceListRequest(accountKey, items)
            ).onStart { submitState.value = State.Loading }.collect { response ->
                when (response) {
                    is State.Success -> {
                        submitState.value = State.Success(Unit, response.status)
                        onSuccess()
                    }
                    is State.Error -> {
                        submitState.value = State.Error(response.error)
                    }
                    else -> {}
                }
            }
        }
    }
    // endregion

    // region - Private helpers
    private fun <T> updateSuccessState(
        state: MutableState<State<T>>,
        transform: (T) -> T
    ) {
        // Returns without a change when the state is anything other than Success, or when it is
        // Success with null data, so edits made before a load finishes are lost. Otherwise it
        // assigns a new State.Success that holds the transformed data and keeps the original
        // status.
        val current = state.value as? State.Success<T> ?: return
        val data = current.data ?: return
        state.value = State.Success(
            data = transform(data),
            status = current.status
        )
    }

    private fun upsertOperationBalance(
        state: MutableState<State<OperationBalanceDataResponse>>,
        item: OperationBalanceItemResponse,
    ) {
        // Matches by id and replaces the first match, or appends the item when no row matches.
        updateSuccessState(state) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    private fun upsertOtherBalance(
        state: MutableState<State<OtherBalanceDataResponse>>,
        item: OtherBalanceItemResponse,
    ) {
        updateSuccessState(state) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    private fun upsertReceivableDocs(
        state: MutableState<State<ReceivableDocumentsBalanceDataResponse>>,
        item: ReceivableDocumentsBalanceItemResponse,
    ) {
        updateSuccessState(state) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    private fun upsertCollectingDocs(
        state: MutableState<State<CollectingDocumentsBalanceDataResponse>>,
        item: ReceivableDocumentsBalanceItemResponse,
    ) {
        // The item has the receivable-documents type and is matched by id within the collecting
        // documents list.
        updateSuccessState(state) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    private fun upsertPayableDocs(
        state: MutableState<State<PayableDocumentsBalanceDataResponse>>,
        item: PayableDocumentsBalanceItemResponse,
    ) {
        updateSuccessState(state) { current ->
            current.copy(list = current.list.upsert(item) { it.id == item.id })
        }
    }

    // Local (non-positive) ids are not sent to the server
    private fun Long.toServerId(): Long? = if (this > 0) this else null
    // endregion
}
