/*
 * Declares account data access where every call returns a Flow. Browsing uses a paged stream,
 * while listing, adding, editing, detail, name lookup and deletion emit State-wrapped results.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountListRequest
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface AccountRepository {
    /**
     * Emits a paged stream driven by the list request, unlike getAccountList, which emits a State
     * holding a list whose entries may be null.
     */
    fun getAccountData(accountListRequest: AccountListRequest): Flow<PagingData<AccountItemResponse>>
    fun getAccountList(): Flow<State<List<AccountItemResponse?>>>
    fun addAccount(request: AccountOperationRequest): Flow<State<IdResponse>>
    fun editAccount(request: AccountOperationRequest): Flow<State<IdResponse>>
    fun getAccountDetail(accountId: Long): Flow<State<AccountOperationRequest>>
    fun getAccountOperationData(accountId: Long): Flow<State<AccountOperationRequest>>
    fun getAccountItem(accountId: Long): Flow<State<AccountItemResponse>>
    /**
     * Emits the result keyed by account ID, with the name as value.
     */
    fun getAccountNames(accountIds: List<Long>): Flow<State<Map<Long, String>>>
    fun deleteAccount(accountIdRequest: AccountIdRequest): Flow<State<String>>
}
