/*
 * Loads pages of account review items for one business and financial year from the server, for the
 * Paging library. Each load copies the base request with the page number and a fixed size of 20,
 * calls the report endpoint, and turns the response into a page or an error result. A parsed list
 * also passes its total count to the caller's callback. Cancellation is rethrown at both catch
 * points, so a cancelled load does not become an error result.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewListResponse
import com.garvatia.aino.data.model.AccountReviewRequest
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

class AccountReviewPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: AccountReviewRequest,
    private val onTotalCount: (Int) -> Unit,
) : ServerPagingSource<AccountReviewItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>,
    ): PagingSource.LoadResult<Int, AccountReviewItemResponse> {
        // A null key means the first load, so paging starts at page 1.
        val page = params.key ?: 1
        // Only page and pageSize change, so the other request filters stay the same on every page.
        val pagedRequest = request.copy(
            page = page,
            pageSize = 20,
        )
        return try {
            val response = businessApiService.getAccountReviewReport(
                businessId = businessId,
                financialYearId = financialYearId,
                request = pagedRequest,
            )
            if (response.status.isSuccess()) {
                // Only a 200 response is decoded as a list; any other 2xx status, such as 204,
                // gives an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val result = response.body<AccountReviewListResponse>()
                    // This runs on every successful page, not just the first, so the receiver
                    // always sees the latest total.
                    onTotalCount(result.totalCount)
                    PagingSource.LoadResult.Page(
                        result.items,
                        previousPageKey(page),
                        nextPageKey(page, result.items.size, result.totalCount),
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Error responses carry an ErrorResponse body only when a content type is present
                try {
                    // Without a content type there is no body to decode as ErrorResponse.
                    if (response.contentType() == null) {
                        return PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                    val data = response.body<ErrorResponse>()
                    PagingSource.LoadResult.Error(data.toThrowable())
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    println("ex2: $e")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            println("ex1: $e")
            // IOException means the network failed, and NoTransformationFoundException means the
            // body could not be converted to the expected type. Any other failure becomes an
            // unknown error.
            when (e) {
                is IOException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
