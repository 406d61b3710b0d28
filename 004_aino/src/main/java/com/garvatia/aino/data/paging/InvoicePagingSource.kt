/*
 * Loads invoice pages for one business and financial year from the remote API and turns each HTTP
 * outcome into a paging result. loadPage copies the stored filter with the page number, calls
 * getInvoiceData, and maps a 200 body to a Page. Every other response, and any thrown exception,
 * becomes an Error.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceListDataResponse
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

class InvoicePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val invoiceListRequest: InvoiceListRequest,
) : ServerPagingSource<InvoiceItemResponse>() {
    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, InvoiceItemResponse> = try {
        // A null key means the first load, so paging starts at page 1.
        val page = params.key ?: 1

        // Only page and a fixed size of 20 change between loads; the stored filter itself stays
        // untouched.
        val request = invoiceListRequest.copy(page = page, pageSize = 20)

        val response = businessApiService.getInvoiceData(businessId, financialYearId, request)

        if (response.status.isSuccess()) {
            // Other 2xx codes, such as 204, are not read and give the unknown error.
            if (response.status == HttpStatusCode.OK) {
                val data = response.body<InvoiceListDataResponse>()
                val prevPage = previousPageKey(page)
                // The next key is derived from how many items this page returned.
                val nextPage = nextPageKey(page, data.invoiceList.size)
                PagingSource.LoadResult.Page(data.invoiceList, prevPage, nextPage)
            } else PagingSource.LoadResult.Error(unknownError.toThrowable())
        } else if (response.contentType() != null) try {
            PagingSource.LoadResult.Error(response.body<ErrorResponse>().toThrowable())
        } catch (ex: Throwable) {
            // Rethrowing cancellation lets the coroutine stop instead of reporting an error page.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            PagingSource.LoadResult.Error(unknownError.toThrowable())
        } else PagingSource.LoadResult.Error(unknownError.toThrowable())
    } catch (ex1: Throwable) {
        if (ex1 is CancellationException) throw ex1
        println("ex1: $ex1")
        // NoTransformationFoundException, raised when a body cannot be read as the requested type,
        // maps to invalid data.
        when (ex1) {
            is IOException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

            is NoTransformationFoundException -> PagingSource.LoadResult.Error(
                ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
            )

            else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
        }
    }
}
