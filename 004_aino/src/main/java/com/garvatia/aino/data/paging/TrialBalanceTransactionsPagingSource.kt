/*
 * Loads trial balance ledger transactions from the business API one page at a time for Paging and
 * reports each page's totals through a callback. loadPage requests a page, turns a 200 reply into
 * a Page with neighbour keys, and maps failed replies and thrown exceptions to LoadResult.Error
 * values. Cancellation is rethrown in both catch blocks so it never becomes an error result.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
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

/**
 * onSummary receives, in order, totalCount, totalQuantity, totalDebtor, totalCreditor,
 * endingBalance and endingDiagnosis from each successful page.
 */
class TrialBalanceTransactionsPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: LedgerReportRequest,
    private val onSummary: (Int, Decimal, Decimal, Decimal, Decimal, String) -> Unit
) : ServerPagingSource<LedgerReportItemResponse>() {
    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, LedgerReportItemResponse> {
        return try {
            // A null key means the initial load, so numbering starts at 1.
            val page = params.key ?: 1
            // The caller's request keeps its filters and only page and pageSize (fixed at 20) are
            // overwritten.
            val response = businessApiService.getTrialBalanceTransactions(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(page = page, pageSize = 20),
            )
            if (response.status.isSuccess()) {
                // A success status other than 200, such as 204, has no body parsed and becomes an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val result = response.body<LedgerReportListResponse>()
                        // This runs on every loaded page, so the totals are re-reported each time
                        // a page arrives.
                        onSummary(result.totalCount, result.totalQuantity, result.totalDebtor, result.totalCreditor, result.endingBalance, result.endingDiagnosis)
                        LoadResult.Page(
                            data = result.items,
                            prevKey = previousPageKey(page),
                            nextKey = nextPageKey(page, result.items.size, result.totalCount)
                        )
                    }

                    else -> {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    // Without a content type there is no error body to parse.
                    if (response.contentType() != null) {
                        val result = response.body<ErrorResponse>()
                        LoadResult.Error(result.toThrowable())
                    } else {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // If the error body cannot be read, the result falls back to an unknown error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // IOException means the network failed, and NoTransformationFoundException means the
            // body could not be converted to the expected type.
            when (ex) {
                is IOException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        }
    }
}
