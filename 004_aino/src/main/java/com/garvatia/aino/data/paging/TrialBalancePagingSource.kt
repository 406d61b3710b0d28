/*
 * Loads trial balance report rows page by page from the business API for one business and
 * financial year, filling in the loadPage hook of ServerPagingSource. Each load copies the fixed
 * request with the current page number and a page size of 20. A 200 response is parsed, its total
 * count and totals go to onSummary, and page keys come from the base class helpers. Every other
 * outcome becomes a LoadResult.Error, with network and parsing failures mapped to their own status
 * values.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceListResponse
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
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

class TrialBalancePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: TrialBalanceRequest,
    private val onSummary: (Int, TrialBalanceTotalsResponse) -> Unit
) : ServerPagingSource<TrialBalanceItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>
    ): LoadResult<Int, TrialBalanceItemResponse> {
        // A null key means the first load, so page numbering starts at 1.
        val currentPageNumber = params.key ?: 1
        return try {
            val response = businessApiService.getTrialBalanceReport(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(page = currentPageNumber, pageSize = 20)
            )
            val data = if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204 with no body, are not parsed and end as an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    // onSummary runs on every successful page load, not only the first, so the
                    // caller receives the totals each time.
                    response.body<TrialBalanceListResponse>().also { body ->
                        onSummary(body.totalCount, body.totals)
                    }
                } else {
                    return LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Parsing the error body has its own catch, so a malformed error payload still
                // yields an unknown error rather than reaching the outer mapping.
                return try {
                    // Without a content type the body is not parsed as ErrorResponse.
                    if (response.contentType() != null) {
                        val errorResponse = response.body<ErrorResponse>()
                        LoadResult.Error(errorResponse.toThrowable())
                    } else {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }

            LoadResult.Page(
                data = data.items,
                prevKey = previousPageKey(currentPageNumber),
                nextKey = nextPageKey(
                    currentPageNumber,
                    data.items.size,
                    data.totalCount
                ),
            )
        } catch (ex: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of being turned into an
            // error result.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")

            // IOException covers connection failures, while NoTransformationFoundException comes
            // from body() when the response cannot be converted to the requested type.
            return if (ex is IOException) {
                LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            } else if (ex is NoTransformationFoundException) {
                LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            } else {
                LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
