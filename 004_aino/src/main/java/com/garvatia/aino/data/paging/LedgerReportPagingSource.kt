/*
 * Loads ledger report rows page by page from the business API for one business and financial year,
 * reusing the given request and replacing only its page and page size. Each successful page also
 * sends the report totals to onSummary, so the caller's summary matches the most recently loaded
 * page. Non-success responses and thrown exceptions become LoadResult.Error values, while
 * coroutine cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportListResponse
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError

import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

class LedgerReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: LedgerReportRequest,
    private val onSummary: (Int, Decimal, Decimal, Decimal, Decimal, String?) -> Unit
) : ServerPagingSource<LedgerReportItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, LedgerReportItemResponse> {
        return try {
            // A null key marks the first load, so paging starts at page 1.
            val page = params.key ?: 1
            // The page size is always 20, whatever load size the paging library asks for.
            val response = businessApiService.getLedgerReport(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(page = page, pageSize = 20)
            )

            when {
                response.status.isSuccess() -> {
                    // Only 200 OK is parsed, so any other 2xx status such as 204 becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val result = response.body<LedgerReportListResponse>()
                            onSummary(
                                result.totalCount,
                                result.totalQuantity,
                                result.totalDebtor,
                                result.totalCreditor,
                                result.endingBalance,
                                result.endingDiagnosis
                            )
                            // The next key comes from the current page, the number of items
                            // returned and the server's total count.
                            LoadResult.Page(
                                data = result.items,
                                prevKey = previousPageKey(page),
                                nextKey = nextPageKey(
                                    currentPage = page,
                                    loadedItemCount = result.items.size,
                                    totalCount = result.totalCount
                                )
                            )
                        }

                        else -> LoadResult.Error(unknownError.toThrowable())
                    }
                }

                else -> {
                    // Without a content type the error body is not decoded, and a generic unknown
                    // error is used instead.
                    if (response.contentType() == null) {
                        LoadResult.Error(unknownError.toThrowable())
                    } else {
                        try {
                            val errorResponse = response.body<ErrorResponse>()
                            LoadResult.Error(errorResponse.toThrowable())
                        } catch (ex2: Throwable) {
                            // Cancellation is rethrown so a cancelled load stops instead of being
                            // recorded as a failed page.
                            if (ex2 is CancellationException) throw ex2
                            println("ex2: $ex2")
                            LoadResult.Error(unknownError.toThrowable())
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // An I/O failure maps to a network error, and a body that cannot be converted to the
            // expected type maps to invalid received data.
            when (ex) {
                is IOException -> LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
