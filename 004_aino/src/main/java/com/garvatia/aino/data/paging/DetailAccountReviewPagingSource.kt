/*
 * Loads one page of the detail account review ledger report from the business API for a fixed
 * business and financial year, and turns each HTTP response into a Paging LoadResult. The stored
 * request is copied for every page with a new page number and a fixed size. Each decoded report
 * passes its totals to onSummary before its items are returned as a page. Every failure except
 * coroutine cancellation comes back as a LoadResult.Error built from an ErrorResponse throwable
 * rather than being thrown.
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

class DetailAccountReviewPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: LedgerReportRequest,
    private val onSummary: (
        count: Int,
        totalQuantity: Decimal,
        totalDebtor: Decimal,
        totalCreditor: Decimal,
        balance: Decimal,
        diagnosis: String
    ) -> Unit,
) : ServerPagingSource<LedgerReportItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, LedgerReportItemResponse> {
        return try {
            // The first load has no key, so it starts at page 1; later keys come from the prevKey
            // and nextKey of earlier results.
            val page = params.key ?: 1
            // Page size is always 20, so the load size in params is ignored; the other filters in
            // the caller's request are kept.
            val pageRequest = request.copy(page = page, pageSize = 20)
            val response = businessApiService.getDetailAccountReviewReport(
                businessId = businessId,
                financialYearId = financialYearId,
                request = pageRequest,
            )
            // For example, a 204 response passes isSuccess but fails the OK check, so it ends as
            // the unknown-error result.
            if (response.status.isSuccess()) {
                // Only a plain 200 carries a report body
                if (response.status == HttpStatusCode.OK) {
                    val body = response.body<LedgerReportListResponse>()
                    // This runs on every successful page load, so the summary totals are sent
                    // again for each page, each time before that page reaches the pager.
                    onSummary(
                        body.totalCount,
                        body.totalQuantity,
                        body.totalDebtor,
                        body.totalCreditor,
                        body.endingBalance,
                        body.endingDiagnosis,
                    )
                    PagingSource.LoadResult.Page(
                        data = body.items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, body.items.size, body.totalCount)
                    )
                } else PagingSource.LoadResult.Error(unknownError.toThrowable())
            } else {
                try {
                    // With no content type there is no body to decode as an ErrorResponse, so the
                    // generic unknown error is used.
                    if (response.contentType() == null) {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        PagingSource.LoadResult.Error(error.toThrowable())
                    }
                } catch (ex2: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of being reported as
                    // a load error; the outer catch follows the same rule.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // An IOException becomes a network-connection error, and a
            // NoTransformationFoundException, raised when a body cannot be converted to the
            // requested type, becomes received-data-not-valid.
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
