/*
 * Loads one page of cash-flow items for a business and financial year by calling an injected
 * request function, then turns the HTTP response into a paging result. The request and
 * item-reading steps come in as lambdas, so this class handles only paging keys, status checks and
 * error mapping. Each failure becomes a LoadResult.Error built from an ErrorResponse, except
 * cancellation, which is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * onCall sends the request using the service, the two ids and a copy of the request, and onItems
 * reads the item list from a successful response.
 */
class CashFlowPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val cashFlowListRequest: CashFlowListRequest,
    private val onCall: suspend (BusinessApiService, Long, Long, CashFlowListRequest) -> HttpResponse,
    private val onItems: suspend (HttpResponse) -> List<CashFlowItemResponse>,


    ) : ServerPagingSource<CashFlowItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, CashFlowItemResponse> {
        return try {
            // A null key means the first load, so paging starts at page 1.
            val page = params.key ?: 1
            // Page and page size always override whatever the supplied request carried.
            val response = onCall(
                businessApiService,
                businessId,
                financialYearId,
                cashFlowListRequest.copy(page = page, pageSize = 20)
            )

            if (response.status.isSuccess()) {
                val responseBody = response
                // Only 200 counts as data, so any other 2xx status, such as 204, becomes an
                // unknown error.
                if (responseBody.status == HttpStatusCode.OK) {
                    val items = onItems(response)
                    PagingSource.LoadResult.Page(
                        data = items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, items.size)
                    )
                } else PagingSource.LoadResult.Error(unknownError.toThrowable())
            } else {
                try {
                    // A response with no content type is not parsed as ErrorResponse, and a parse
                    // failure falls through to the inner catch.
                    if (response.contentType() != null) {
                        val error = response.body<ErrorResponse>()
                        PagingSource.LoadResult.Error(error.toThrowable())
                    } else {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                } catch (ex2: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of reporting a
                    // paging error.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // Exceptions from onCall or onItems land here, so a failed body conversion in onItems
            // is reported as invalid data.
            when (ex1) {
                is IOException -> PagingSource.LoadResult.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> PagingSource.LoadResult.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
