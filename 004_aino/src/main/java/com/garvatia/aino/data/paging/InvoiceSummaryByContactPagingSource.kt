/*
 * Loads one page of per-contact invoice summaries from the business API for a fixed business,
 * financial year and filter request, and turns every outcome into a paging result. On a 200 reply
 * it first reports the grand totals through the callback, then returns the page's items with
 * neighbouring page keys. Other replies and thrown failures become error results built from
 * ErrorResponse. Coroutine cancellation is rethrown instead of being turned into an error result.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactListResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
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
 * onSummary runs on every load that gets a 200 reply, before that page is returned, so it is
 * called again with each response's totals as more pages load.
 */
class InvoiceSummaryByContactPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: InvoiceSummaryByContactRequest,
    private val onSummary: (
        totalCount: Int,
        totalInvoiceCount: Int,
        totalAmount: Decimal,
        totalPaid: Decimal,
        totalRemaining: Decimal,
        totalDiscount: Decimal,
        totalProfit: Decimal
    ) -> Unit
) : ServerPagingSource<InvoiceSummaryByContactItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, InvoiceSummaryByContactItemResponse> {
        return try {
            // A null key means the first load, so paging starts at page 1.
            val currentPage = params.key ?: 1
            // The page size is always 20, whatever page size the request carried.
            val pagingRequest = request.copy(page = currentPage, pageSize = 20)
            val response = businessApiService.getInvoiceSummaryByContact(
                businessId,
                financialYearId,
                pagingRequest
            )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    val body = response.body<InvoiceSummaryByContactListResponse>()
                    // The grand totals are passed to the caller on their own and are not part of
                    // the page's item list.
                    onSummary(
                        body.totalCount,
                        body.totalInvoiceCount,
                        body.totalAmount,
                        body.totalPaid,
                        body.totalRemaining,
                        body.totalDiscount,
                        body.totalProfit
                    )
                    // previousPageKey and nextPageKey from ServerPagingSource decide the
                    // neighbouring keys; the next key also depends on how many items came back and
                    // on the server's totalCount.
                    LoadResult.Page(
                        data = body.items,
                        prevKey = previousPageKey(currentPage),
                        nextKey = nextPageKey(currentPage, body.items.size, body.totalCount)
                    )
                } else {
                    // Successful status other than 200 carries no usable page
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // An error body is parsed only when the reply declares a content type; without
                    // one there is nothing to decode, so the generic unknown error is used.
                    if (response.contentType() != null) {
                        val errorBody = response.body<ErrorResponse>()
                        LoadResult.Error(errorBody.toThrowable())
                    } else {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                } catch (ex2: Throwable) {
                    // Catching Throwable would otherwise swallow cancellation and keep a cancelled
                    // load running as if it had failed.
                    if (ex2 is CancellationException) {
                        throw ex2
                    }
                    println("ex2: $ex2")
                    LoadResult.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        } catch (e: Throwable) {
            // As in the inner catch, cancellation is rethrown before failures are mapped to
            // results.
            if (e is CancellationException) {
                throw e
            }
            println("ex1: $e")
            // I/O failures map to a network-connection status, a body that cannot be deserialized
            // to the expected type maps to a received-data-not-valid status, and anything else
            // maps to the generic unknown error.
            when (e) {
                is IOException -> {
                    LoadResult.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                }

                else -> {
                    LoadResult.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        }
    }
}
