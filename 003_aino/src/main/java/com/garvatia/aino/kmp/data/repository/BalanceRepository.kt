/*
 * Declares the source of account balance data as a flow of State-wrapped responses.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AccountBalanceDataResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface BalanceRepository {
    fun getAccountBalanceData(): Flow<State<AccountBalanceDataResponse>>
}
