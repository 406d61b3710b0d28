/*
 * Loads one page of cash-flow transactions for a business and financial year from the remote API,
 * through the ServerPagingSource base. Each call sends the stored request with that page number
 * and a fixed size of 20, then turns the HTTP response into a page of items or an error result.
 * Only status 200 yields data. Other outcomes and thrown exceptions become LoadResult.Error built
 * from an ErrorResponse, while coroutine cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.CashFlowTransactionListDataResponse
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

class CashFlowTransactionPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: CashFlowTransactionListRequest
) : ServerPagingSource<CashFlowTransactionListItem>() {
    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, CashFlowTransactionListItem> {
        return try {
            // A null key means the first load, so paging starts at page 1.
            val nextPage = params.key ?: 1
            val pageSize = 20
            // copy sets the page and size on a new request, leaving the stored one unchanged
            // across calls.
            val response = businessApiService.getCashFlowTransactionListData(
                businessId = businessId,
                financialYearId = financialYearId,
                request.copy(page = nextPage, pageSize = pageSize)
            )
            if (response.status.isSuccess()) {
                // A success code other than 200, such as 204, is reported as the unknown error
                // instead of being parsed.
                if (response.status == HttpStatusCode.OK) {
                    val res = response.body<CashFlowTransactionListDataResponse>()
                    // The base-class helpers derive the neighbouring keys from the current page,
                    // and the next key also from how many items arrived.
                    LoadResult.Page(
                        data = res.transactionList,
                        prevKey = previousPageKey(nextPage),
                        nextKey = nextPageKey(nextPage, res.transactionList.size)
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else if (response.contentType() != null) {
                try {
                    LoadResult.Error(response.body<ErrorResponse>().toThrowable())
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e
                    println("ex2: $e")
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                LoadResult.Error(unknownError.toThrowable())
            }
        } catch (e: Throwable) {
            // Cancellation must propagate so the coroutine stops instead of reporting an error
            // page.
            if (e is CancellationException) throw e
            println("ex1: $e")
            // IOException maps to a network failure, NoTransformationFoundException to invalid
            // received data, and anything else to the unknown error.
            LoadResult.Error(
                when (e) {
                    is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    else -> unknownError.toThrowable()
                }
            )
        }
    }
}
