/*
 * Exposes the account balance as Compose state, filled from a repository flow that
 * loadAccountBalance collects in the view model's scope.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvatia.aino.data.model.AccountBalanceDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.BalanceRepository
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class AccountBalanceViewModel(
    private val balanceRepository: BalanceRepository
): ViewModel() {

    /**
     * Starts as Loading, so the UI shows progress before the first load.
     */
    val accountBalanceData = mutableStateOf<State<AccountBalanceDataResponse>>(State.Loading)

    fun loadAccountBalance() {
        viewModelScope.launch {
            balanceRepository
                .getAccountBalanceData()
                .onStart {
                    // Resets to Loading on every reload, before the new values arrive.
                    accountBalanceData.value = State.Loading
                }
                .collect {
                    accountBalanceData.value = it
                }
        }
    }
}
