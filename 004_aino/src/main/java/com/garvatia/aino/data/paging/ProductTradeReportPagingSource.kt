/*
 * Loads one page of a product trade report from the business API for a paged list, and passes the
 * report's summary totals to a callback. loadPage sends a paged copy of the request and turns the
 * HTTP response into a Page or an Error result. Error bodies from failed statuses are parsed into
 * ErrorResponse, and thrown exceptions are mapped by type. Cancellation is rethrown at both catch
 * levels so coroutine cancellation still propagates.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportListResponse
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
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

class ProductTradeReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val reportType: ProductTradeReportType,
    private val request: ProductTradeReportRequest,
    private val onSummary: (Int, Decimal, Decimal) -> Unit
) : ServerPagingSource<ProductTradeReportItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ProductTradeReportItemResponse> {
        return try {
            // A null key marks the first load, so page numbers start at 1.
            val page = params.key ?: 1
            // The copy keeps the caller's filters and fixes the page size at 20.
            val pagedRequest = request.copy(page = page, pageSize = 20)
            val response: HttpResponse = businessApiService.getProductTradeReport(
                businessId, financialYearId, reportType, pagedRequest
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // Only 200 counts as data; any other 2xx status, such as 204, becomes an
                    // unknown error.
                    HttpStatusCode.OK -> {
                        val result = response.body<ProductTradeReportListResponse>()
                        // Runs on every successful page, not just the first.
                        onSummary(result.totalCount, result.totalTradeAmount, result.totalReturnAmount)
                        // The next key depends on the page number, the number of items received
                        // and the server's totalCount.
                        PagingSource.LoadResult.Page(result.items, previousPageKey(page), nextPageKey(page, result.items.size, result.totalCount))
                    }
                    else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // Error bodies are only parsed when the server declares a content type
                    response.contentType() ?: return PagingSource.LoadResult.Error(unknownError.toThrowable())
                    // If this body fails to parse, the inner catch turns it into an unknown error.
                    val data = response.body<ErrorResponse>()
                    PagingSource.LoadResult.Error(data.toThrowable())
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // This outer catch covers the request and parsing of a 200 body. Failures while
            // parsing an error body are handled by the inner catch.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // IOException signals a connection failure; NoTransformationFoundException means Ktor
            // could not convert the body to the requested type.
            when (ex) {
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
