/*
 * Loads general ledger accounts page by page from the business API for one business and financial
 * year. Each load reuses the given request with only the page number and a fixed page size of 20
 * replaced. On a 200 response it passes the response's full account id set to the callback and
 * returns the items, with keys from previousPageKey and nextPageKey. Every other outcome becomes a
 * LoadResult.Error, except cancellation, which is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerAccountListResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

class GeneralLedgerAccountPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: GeneralLedgerAccountListRequest,
    private val onAvailableAccounts: (Set<Long>) -> Unit,
) : ServerPagingSource<GeneralLedgerAccountItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>,
    ): PagingSource.LoadResult<Int, GeneralLedgerAccountItemResponse> {
        return try {
            // A null key means the initial load, so paging starts at page 1.
            val currentPage = params.key ?: 1
            val pagedRequest = request.copy(page = currentPage, pageSize = 20)
            val dashboardResponse = businessApiService.getGeneralLedgerAccounts(
                businessId = businessId,
                financialYearId = financialYearId,
                request = pagedRequest,
            )
            if (dashboardResponse.status.isSuccess()) {
                // Other 2xx statuses, such as 204, count as success but yield an unknown error
                // rather than an empty page.
                if (dashboardResponse.status == HttpStatusCode.OK) {
                    val response = dashboardResponse.body<GeneralLedgerAccountListResponse>()
                    // Runs on every successful page load with allAccountIds from that response,
                    // deduplicated into a set, so the caller sees the latest full set.
                    onAvailableAccounts(response.allAccountIds.toSet())
                    PagingSource.LoadResult.Page(
                        data = response.items,
                        prevKey = previousPageKey(currentPage),
                        nextKey = nextPageKey(
                            currentPage = currentPage,
                            loadedItemCount = response.items.size,
                        ),
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // Without a content type the body cannot be decoded as an ErrorResponse, so a
                    // generic error is returned.
                    if (dashboardResponse.contentType() == null) {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    } else {
                        PagingSource.LoadResult.Error(
                            dashboardResponse.body<ErrorResponse>().toThrowable()
                        )
                    }
                } catch (ex: Throwable) {
                    // Rethrowing keeps coroutine cancellation from being reported as a failed
                    // load.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // Maps failures to errors: IOException becomes a network error, a body that could not
            // be converted to the expected type becomes invalid data, and anything else becomes an
            // unknown error.
            when (ex) {
                is IOException -> PagingSource.LoadResult.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> {
                    PagingSource.LoadResult.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )
                }

                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
