/*
 * Loads pages of products for one business and financial year from the business API and turns
 * every outcome into a Paging LoadResult. loadPage asks for one page with a fixed size of 20 and
 * returns the product list as a Page on HTTP 200. Other statuses and thrown exceptions become
 * LoadResult.Error values built from ErrorResponse. The page keys come from previousPageKey and
 * nextPageKey.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductListDataResponse
import com.garvatia.aino.data.model.ProductListRequest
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

class ProductPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val productListRequest: ProductListRequest,
) : ServerPagingSource<ProductItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): LoadResult<Int, ProductItemResponse> {
        try {
            // Paging gives a null key on the first load, so numbering starts at page 1.
            val page = params.key ?: 1
            val limit = 20
            val response =
                businessApiService.getProductData(
                    businessId,
                    financialYearId,
                    productListRequest.copy(page, limit)
                )
            if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204, are not parsed and are reported as an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    val result = response.body<ProductListDataResponse>()
                    return LoadResult.Page(
                        data = result.productList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, result.productList.size)
                    )
                } else {
                    return LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                return try {
                    // A failed response with no content type is not read as an ErrorResponse. This
                    // inner return leaves loadPage at once with the unknown error.
                    if (response.contentType() == null) {
                        return LoadResult.Error(unknownError.toThrowable())
                    }
                    val result = response.body<ErrorResponse>()
                    LoadResult.Error(result.toThrowable())
                } catch (ex2: Throwable) {
                    // Cancellation is rethrown so coroutine cancellation still propagates instead
                    // of becoming an error result.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // An IOException becomes a network-connection error, and a
            // NoTransformationFoundException (the body could not be converted) becomes invalid
            // data. Anything else becomes the unknown error.
            return when (ex1) {
                is IOException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    LoadResult.Error(unknownError.toThrowable())
                }
            }

        }

    }
}
