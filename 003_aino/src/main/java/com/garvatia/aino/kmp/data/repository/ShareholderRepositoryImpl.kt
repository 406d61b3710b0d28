/*
 * Exposes the shareholder list and its edit call for one business and financial year, each as a
 * State flow built by stateFlow.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditShareholderRequest
import com.garvatia.aino.data.model.ShareholderListDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.remote.api.BusinessApiService
import io.ktor.client.call.body
import kotlinx.coroutines.flow.Flow

class ShareholderRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ShareholderRepository {
    /**
     * The list is decoded into ShareholderListDataResponse; a body that won't convert ends as the
     * invalid-data error.
     */
    override fun getShareholderList(): Flow<State<ShareholderListDataResponse>> =
        stateFlow({ businessApiService.getShareholderList(businessId, financialYearId) }) { it.body() }

    // Like the other edits that return State<String>, the body is not read: success carries "".
    override fun editShareholders(request: EditShareholderRequest): Flow<State<String>> =
        stateFlow({ businessApiService.editShareholders(businessId, financialYearId, request) }) { "" }
}
