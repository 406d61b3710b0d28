/*
 * Loads product price lists page by page from the business API for the paging library. Each load
 * copies the stored request with a page number and a page size of 20, calls the API, and turns the
 * HTTP response into either a page of items or an error result. Every failure except coroutine
 * cancellation comes back as LoadResult.Error, not as a thrown exception.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

class ProductPricePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val productPriceListRequest: ProductPriceListRequest,
) : ServerPagingSource<ProductPriceListItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>
    ): LoadResult<Int, ProductPriceListItemResponse> = try {
        // A null key marks the first load, so page numbering starts at 1.
        val page = params.key ?: 1
        // The stored request is never changed; each load sends a copy with its own page and a
        // fixed size of 20.
        val requestImp = productPriceListRequest.copy(
            page = page,
            pageSize = 20
        )
        val response: HttpResponse = businessApiService.getProductPriceList(
            businessId = businessId,
            financialYearId = financialYearId,
            productPriceListRequest = requestImp
        )
        if (response.status.isSuccess()) {
            // Only a 200 status is read as a page; any other success code, such as 204, gives the
            // unknown error.
            if (response.status == HttpStatusCode.OK) {
                val data = response.body<ProductPriceListDataResponse>()
                LoadResult.Page(
                    data = data.productPriceList,
                    prevKey = previousPageKey(page),
                    nextKey = nextPageKey(page, data.productPriceList.size)
                )
            } else
                LoadResult.Error(unknownError.toThrowable())
        } else {
            try {
                // Without a content type, the body is not decoded as ErrorResponse, and a generic
                // error is reported instead.
                if (response.contentType() == null)
                    LoadResult.Error(unknownError.toThrowable())
                else {
                    val errorResponse = response.body<ErrorResponse>()
                    LoadResult.Error(errorResponse.toThrowable())
                }
            } catch (ex2: Throwable) {
                // Cancellation is rethrown so the coroutine stops rather than being reported as a
                // failed load.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                LoadResult.Error(unknownError.toThrowable())
            }
        }
    } catch (ex1: Throwable) {
        if (ex1 is CancellationException) throw ex1
        println("ex1: $ex1")
        // Connection failures and bodies that cannot be decoded each map to their own status;
        // anything else maps to the unknown error.
        when (ex1) {
            is IOException -> LoadResult.Error(
                ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
            )

            is NoTransformationFoundException -> LoadResult.Error(
                ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
            )

            else -> LoadResult.Error(unknownError.toThrowable())
        }
    }

}
