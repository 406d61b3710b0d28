/*
 * Serves user log entries as a paged flow. Each call builds a Pager whose source factory creates a
 * UserLogPagingSource, bound to this repository's business, financial year and API service and to
 * the given request.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData

import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.paging.UserLogPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService

import kotlinx.coroutines.flow.Flow

class UserLogRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : UserLogRepository {

    override fun getUserLogData(userLogListRequest: UserLogListRequest): Flow<PagingData<UserLogItemResponse>> {
        // Each call returns a new Pager, so each flow pages independently. The factory lambda
        // builds a fresh source whenever the pager needs one, such as after invalidation.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                UserLogPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    userLogListRequest
                )
            }
        ).flow
    }
}
