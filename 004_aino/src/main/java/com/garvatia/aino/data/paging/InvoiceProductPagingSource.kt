/*
 * Loads one page of invoice products from the business API for a fixed business, financial year
 * and filter request, and turns the HTTP outcome into a paging result. The page number comes from
 * the paging key and is sent with a fixed page size. A 200 body becomes a page whose keys come
 * from the base class helpers. Other statuses, unreadable bodies and thrown exceptions become
 * error results, while coroutine cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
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

class InvoiceProductPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: InvoiceProductListRequest,
) : ServerPagingSource<InvoiceProductItemResponse>() {
    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, InvoiceProductItemResponse> {
        // A null key means the first load, so paging starts at page 1.
        val requestPage = params.key ?: 1
        // The size is fixed and ignores params.loadSize, so every request asks for 20 items.
        val loadSize = 20
        return try {

            val response = businessApiService.getInvoiceProductListData(
                businessId,
                financialYearId,
                request.copy(page =  requestPage, pageSize =  loadSize)
            )

            if (response.status.isSuccess()) {
                // Any 2xx status other than 200, such as 204, gives an error instead of an empty
                // page.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<InvoiceProductListDataResponse>()
                    PagingSource.LoadResult.Page(
                        data = data.invoiceProductList,
                        prevKey = previousPageKey(currentPage = requestPage),
                        nextKey = nextPageKey(
                            currentPage = requestPage,
                            loadedItemCount = data.invoiceProductList.size
                        )
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // The error body is parsed only when the response declares a content type.
                    if (response.contentType() != null) {
                        val data = response.body<ErrorResponse>()
                        PagingSource.LoadResult.Error(data.toThrowable())
                    } else {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of being reported as
                    // a load error.
                    if (e is CancellationException) throw e
                    println("ex2: $e")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            println("ex1: $e")
            // I/O failures map to a connection status, a body that cannot be converted maps to an
            // invalid-data status, and anything else gives the generic error.
            when (e) {
                is IOException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> PagingSource.LoadResult.Error(ErrorResponse(
                    StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
