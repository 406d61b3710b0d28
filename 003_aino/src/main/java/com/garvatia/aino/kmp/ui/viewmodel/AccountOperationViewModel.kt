/*
 * Holds Compose state for adding, editing and loading one account, each filled by collecting a
 * repository flow in viewModelScope. Each call sets its state to Loading when the flow starts,
 * then to every State the flow emits, so the UI sees the latest one. Both detail loaders write
 * accountDetailData, so whichever emits last wins.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.AccountRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onStart

class AccountOperationViewModel(
    private val accountRepository: AccountRepository
) : ViewModel() {

    /**
     * Starts Empty and returns to Empty only through clearAccountOperations, which resets
     * editAccountData with it.
     */
    val addAccountData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editAccountData = mutableStateOf<State<IdResponse>>(State.Empty)
    val accountDetailData = mutableStateOf<State<AccountOperationRequest>>(State.Empty)

    fun clearAccountOperations() {
        addAccountData.value = State.Empty
        editAccountData.value = State.Empty
    }

    fun clearAccountDetail() {
        accountDetailData.value = State.Empty
    }

    fun addAccount(request: AccountOperationRequest) {
        // Each call launches a separate coroutine without cancelling earlier ones, so overlapping
        // calls interleave their writes to the same state.
        viewModelScope.launch {
            accountRepository.addAccount(request)
                .onStart { addAccountData.value = State.Loading }
                .collect { addAccountData.value = it }
        }
    }

    fun editAccount(request: AccountOperationRequest) {
        viewModelScope.launch {
            accountRepository.editAccount(request)
                .onStart { editAccountData.value = State.Loading }
                .collect { editAccountData.value = it }
        }
    }

    fun getAccountDetail(accountId: Long) {
        viewModelScope.launch {
            accountRepository.getAccountDetail(accountId)
                .onStart { accountDetailData.value = State.Loading }
                .collect { accountDetailData.value = it }
        }
    }

    // Shares the detail state with getAccountDetail.
    fun getAccountOperationData(accountId: Long) {
        viewModelScope.launch {
            // If this runs alongside getAccountDetail, the two flows can overwrite each other's
            // Loading and result values.
            accountRepository.getAccountOperationData(accountId)
                .onStart { accountDetailData.value = State.Loading }
                .collect { accountDetailData.value = it }
        }
    }
}
