/*
 * Loads one page of an inventory report from the business API for a fixed business and financial
 * year. Each load sends the stored request with the page number and a page size of 20. On an OK
 * reply it passes the total count and amount to onSummary, then returns the items with keys from
 * previousPageKey and nextPageKey. Any other outcome, thrown exception included, becomes
 * LoadResult.Error, except cancellation, which is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportListResponse
import com.garvatia.aino.data.model.InventoryReportRequest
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

class InventoryReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: InventoryReportRequest,
    private val onSummary: (Int, Decimal) -> Unit
) : ServerPagingSource<InventoryReportItemResponse>() {
    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, InventoryReportItemResponse> = try {
        // A null key means the first load, so paging starts at page 1.
        val currentPage = params.key ?: 1
        // Pages are requested 20 items at a time
        val currentRequest = request.copy(page = currentPage, pageSize = 20)
        val response = businessApiService.getInventoryReport(businessId, financialYearId, currentRequest)
        if (response.status.isSuccess()) {
            // Only 200 yields data; another 2xx status such as 204 becomes an unknown error.
            if (response.status == HttpStatusCode.OK) {
                val successList = response.body<InventoryReportListResponse>()
                // The summary callback runs on every page that loads, not just the first.
                onSummary.invoke(successList.totalCount, successList.totalAmount)
                PagingSource.LoadResult.Page(
                    successList.items,
                    previousPageKey(currentPage),
                    nextPageKey(
                        currentPage,
                        successList.items.size,
                        successList.totalCount
                    )
                )
            } else {
                PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        } else {
            try {
                // With no content type the body cannot be read as ErrorResponse, so decoding is
                // skipped.
                if (response.contentType() == null) {
                    return PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
                val error = response.body<ErrorResponse>()
                PagingSource.LoadResult.Error(error.toThrowable())
            } catch (ex2: Throwable) {
                // Cancellation is rethrown rather than turned into an error result, so the
                // coroutine still stops.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    } catch (ex1: Throwable) {
        if (ex1 is CancellationException) throw ex1
        println("ex1: $ex1")
        // An IOException maps to a network error, a body that cannot be converted maps to invalid
        // data, and anything else maps to unknown.
        when (ex1) {
            is IOException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            is NoTransformationFoundException -> PagingSource.LoadResult.Error(
                ErrorResponse(
                    StatusResponse.ReceivedDataNotValid
                ).toThrowable()
            )
            else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
        }
    }
}
