/*
 * Loads one 20-item page of an invoice trade report for each Paging request, passes the server's
 * running totals to a callback, and turns every failure into a LoadResult.Error. The page number
 * taken from the load key is copied into the stored request, which is then sent through the API
 * service. A 200 response becomes a page whose keys come from inherited helpers, while other
 * responses and exceptions become error throwables.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportListResponse
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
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
 * onSummary receives, in order, the total count, quantity, amount, discount, tax, final amount,
 * checkout and remaining, and it is called again on every successful page load.
 */
class InvoiceTradeReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val reportType: InvoiceTradeReportType,
    private val request: InvoiceTradeReportRequest,
    private val onSummary: (Int, Decimal, Decimal, Decimal, Decimal, Decimal, Decimal, Decimal) -> Unit,
) : ServerPagingSource<InvoiceTradeReportItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, InvoiceTradeReportItemResponse> {
        return try {
            // Paging passes a null key on the first load, so the first request asks for page 1.
            val page = params.key ?: 1
            val requestWithPaging = request
                .copy(page = page, pageSize = 20)

            val response = businessApiService.getInvoiceTradeReport(
                businessId = businessId,
                financialYearId = financialYearId,
                reportType = reportType,
                request = requestWithPaging,
            )

            if (response.status.isSuccess()) {
                // Success codes other than 200, such as 204, give an unknown error instead of an
                // empty page.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<InvoiceTradeReportListResponse>()
                    onSummary(
                        data.totalCount,
                        data.totalQuantity,
                        data.totalAmount,
                        data.totalDiscount,
                        data.totalTax,
                        data.totalFinalAmount,
                        data.totalCheckout,
                        data.totalRemaining,
                    )
                    LoadResult.Page(
                        data = data.items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, data.items.size, data.totalCount),
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // Without a content type the body is not parsed as an ErrorResponse, and
                    // loadPage returns a generic unknown error at once.
                    val contentType = response.contentType() ?: run {
                        return LoadResult.Error(unknownError.toThrowable())
                    }
                    val data = response.body<ErrorResponse>()
                    LoadResult.Error(data.toThrowable())
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so that coroutine cancellation propagates instead
                    // of being reported as a load error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // IOException is reported as a network failure, and NoTransformationFoundException as
            // a body that could not be converted to the expected type.
            when (ex) {
                is IOException -> LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
