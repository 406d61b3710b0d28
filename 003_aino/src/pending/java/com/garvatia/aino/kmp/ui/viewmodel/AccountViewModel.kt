package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.AccountRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.AccountFilter
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class AccountViewModel(val accountRepository: AccountRepository) : ViewModel() {
    val accountListData: MutableState<State<List<AccountItemResponse>>> = mutableStateOf(State.Empty)
    private val _accountItemData: MutableStateFlow<State<AccountItemResponse>> = MutableStateFlow(State.Empty)
    val accountItemData: StateFlow<State<AccountItemResponse>> = _accountItemData

    /**
     * A snapshot-state map, so changes here are seen by the snapshotFlow below. Name starts as
     * CONTAINS and the other filters as EQUALS.
     */
    val filterConfigs: Map<AccountFilter, FilterMutableItem> = mutableStateMapOf(
        AccountFilter.Name to FilterMutableItem(
            filterTypeState = mutableStateOf(FilterType.CONTAINS)
        ),
        AccountFilter.AccountKey to FilterMutableItem(
            filterTypeState = mutableStateOf(FilterType.EQUALS)
        ),
        AccountFilter.DetailType to FilterMutableItem(
            filterTypeState = mutableStateOf(FilterType.EQUALS)
        ),
        AccountFilter.ExcludeAccountKey to FilterMutableItem(
            filterTypeState = mutableStateOf(FilterType.EQUALS)
        )
    )

    /**
     * Re-runs getAccountRequest whenever a snapshot state it reads changes and the built request
     * differs. flatMapLatest then drops the old paging flow for the new one, and cachedIn shares
     * loaded pages across collectors until viewModelScope ends.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val accountDataPaging: Flow<PagingData<AccountItemResponse>> = snapshotFlow { getAccountRequest(filterConfigs) }
        .flatMapLatest {
            accountRepository.getAccountData(it)
        }
        .cachedIn(viewModelScope)

    val deleteAccountData: MutableState<State<String>> = mutableStateOf(State.Empty)

    fun getAccountList() {
        accountListData.value = State.Loading
        viewModelScope.launch {
            accountRepository.getAccountList().collect {
                accountListData.value = it
            }
        }
    }

    fun deleteAccount(accountIdRequest: AccountIdRequest) {
        viewModelScope.launch {
            accountRepository.deleteAccount(accountIdRequest)
                .onStart {
                    deleteAccountData.value = State.Loading
                }.collect {
                    deleteAccountData.value = it
                }
        }
    }

    fun getAccountItem(accountId: Long) {
        viewModelScope.launch {
            accountRepository.getAccountItem(accountId)
                .onStart {
                    _accountItemData.value = State.Loading
                }.collect {
                    _accountItemData.value = it
                }
        }
    }

    /**
     * Resetting to Empty means a later collector of accountItemData sees no item rather than the
     * last one loaded.
     */
    fun clearAccountItem() {
        _accountItemData.value = State.Empty
    }
}
