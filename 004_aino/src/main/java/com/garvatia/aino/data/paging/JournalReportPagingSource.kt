/*
 * Loads one page of a business's journal report for a financial year from the server and maps the
 * HTTP outcome onto a Paging load result. The request is copied with the page number and a fixed
 * size of 20. The response status then picks between a page, a parsed server error or a generic
 * error, and thrown exceptions are translated by type. Each successful page also passes the
 * report's totals to the caller through onSummary.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.data.model.JournalReportListResponse
import com.garvatia.aino.data.model.JournalReportRequest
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
 * The page and pageSize in request are overwritten on every load, so values the caller sets there
 * are ignored. onSummary runs on each successfully loaded page, not just once.
 */
class JournalReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: JournalReportRequest,
    private val onSummary: (totalCount: Int, totalDebtor: Decimal, totalCreditor: Decimal) -> Unit,
) : ServerPagingSource<JournalReportItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, JournalReportItemResponse> {
        return try {
            // The first load has no key, so numbering starts at 1; on later loads Paging passes
            // back the prevKey or nextKey returned here.
            val page = params.key ?: 1
            val pagedRequest = request.copy(page = page, pageSize = 20)

            val response = businessApiService.getJournalReport(
                businessId,
                financialYearId,
                pagedRequest,
            )

            if (response.status.isSuccess()) {
                // Only a plain 200 carries a report body
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<JournalReportListResponse>()
                    onSummary(data.totalCount, data.totalDebtor, data.totalCreditor)
                    PagingSource.LoadResult.Page(
                        data = data.items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, data.items.size, data.totalCount)
                    )
                } else {
                    // A success code other than 200, such as 204, yields the generic error because
                    // no body is read.
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Only a response that declares a content type is read as an ErrorResponse;
                // otherwise the generic error is returned.
                if (response.contentType() != null) {
                    val data = runCatching {
                        response.body<ErrorResponse>()
                    }.getOrElse {
                        if (it is CancellationException) throw it
                        println("ex2: $it")
                        // Because getOrElse is inline, this return exits loadPage itself, so an
                        // unreadable error body gives the generic error instead of reaching the
                        // outer catch.
                        return PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                    PagingSource.LoadResult.Error(data.toThrowable())
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so that a cancelled load stops the coroutine instead of
            // becoming an error page; the inner runCatching does the same check.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            when (ex) {
                is IOException -> {
                    PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }
                is NoTransformationFoundException -> {
                    // Ktor throws this when it cannot convert the body to the requested type,
                    // which is reported as invalid received data.
                    PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }
                else -> {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        }
    }
}
