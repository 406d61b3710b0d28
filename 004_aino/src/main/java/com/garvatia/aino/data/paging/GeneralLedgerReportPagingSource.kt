/*
 * Loads one page of general ledger report entries from the business API for the paging library. It
 * sends the stored request with the current page number and a page size of 20. On a 200 response
 * it parses the list, passes the report totals to onSummary and returns the items as a page. Every
 * other outcome becomes a LoadResult.Error wrapping an ErrorResponse, except cancellation, which
 * is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.GeneralLedgerReportListResponse
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError

import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * onSummary runs on every successful page load, so the caller receives the same totals again for
 * each page fetched.
 */
class GeneralLedgerReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: GeneralLedgerReportRequest,
    private val onSummary: (
        totalCount: Int,
        totalDebtor: Decimal,
        totalCreditor: Decimal,
        endingBalance: Decimal,
        endingDiagnosis: String
    ) -> Unit
) : ServerPagingSource<LedgerReportItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, LedgerReportItemResponse> =
        try {
            // A null key marks the initial load, and pages are numbered from 1, so the first
            // request asks for page 1.
            val page = params.key ?: 1
            // copy keeps every filter in request and replaces only page and pageSize; the size
            // stays 20 whatever params.loadSize asks for.
            val pagedRequest = request.copy(page = page, pageSize = 20)

            val response: HttpResponse = businessApiService.getGeneralLedgerReport(
                businessId = businessId,
                financialYearId = financialYearId,
                request = pagedRequest
            )

            if (response.status.isSuccess()) {
                // Only a plain 200 carries a report body; other success codes are treated as unknown
                if (response.status == HttpStatusCode.OK) {
                    // If the body cannot be converted, body throws NoTransformationFoundException,
                    // which the outer catch maps to ReceivedDataNotValid.
                    val result = response.body<GeneralLedgerReportListResponse>()
                    onSummary(
                        result.totalCount,
                        result.totalDebtor,
                        result.totalCreditor,
                        result.endingBalance,
                        result.endingDiagnosis
                    )
                    // nextKey comes from the item count of this page and totalCount.
                    PagingSource.LoadResult.Page(
                        data = result.items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, result.items.size, result.totalCount)
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Failed responses may carry an ErrorResponse body describing the error
                try {
                    // Without a content type the error body is not parsed and a generic unknown
                    // error is returned.
                    if (response.contentType() == null) {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    } else {
                        PagingSource.LoadResult.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation lets the coroutine stop instead of reporting a load
                    // error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }

        } catch (e: Throwable) {
            // This catch covers failures of the request itself and of parsing a success body.
            if (e is CancellationException) throw e
            println("ex1: $e")
            // An IOException from the request maps to NetworkConnectionFiled, and a body that
            // cannot be converted maps to ReceivedDataNotValid.
            when (e) {
                is IOException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
}
