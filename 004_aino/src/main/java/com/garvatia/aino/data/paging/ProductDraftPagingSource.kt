/*
 * Loads product drafts page by page for one business and financial year, turning each server
 * response into a paging result. loadPage copies the caller's request with the page number and a
 * fixed size, calls the API, and on a 200 response reports that response's input and output totals
 * through onSummary before returning the items. Failures of any kind become LoadResult.Error
 * values, while coroutine cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductDraftListDataResponse
import com.garvatia.aino.data.model.ProductDraftListRequest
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

class ProductDraftPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ProductDraftListRequest,
    private val onSummary: (totalInput: Decimal, totalOutput: Decimal) -> Unit
) : ServerPagingSource<ProductDraftItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ProductDraftItemResponse> {
        return try {
            // A null key means the first load, so pages are numbered from 1.
            val page = params.key ?: 1
            // The page size is always 20, whatever the caller's request held.
            val pageRequest = request.copy(page = page, pageSize = 20)

            val response = businessApiService.getProductDraftList(businessId, financialYearId, pageRequest)

            if (!response.status.isSuccess()) {
                // Without a content type the body is not parsed as an ErrorResponse, so a generic
                // error is returned.
                if (response.contentType() == null)
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                else try {
                    val errorResponse = response.body<ErrorResponse>()
                    PagingSource.LoadResult.Error(errorResponse.toThrowable())
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of recording a load
                    // error.
                    if (ex is CancellationException)
                        throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else if (response.status == HttpStatusCode.OK) {
                val data = response.body<ProductDraftListDataResponse>()
                // Called on every successful page, with the totals from that page's response.
                onSummary(data.totalInput, data.totalOutput)
                PagingSource.LoadResult.Page(
                    data = data.draftList,
                    prevKey = previousPageKey(currentPage = page),
                    nextKey = nextPageKey(currentPage = page, loadedItemCount = data.draftList.size)
                )
            } else
                PagingSource.LoadResult.Error(unknownError.toThrowable())
        } catch (ex: Throwable) {
            if (ex is CancellationException)
                throw ex
            println("ex1: $ex")
            when (ex) {
                is IOException -> {
                    // Connection failures map to a network status.
                    PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    // A body that cannot be converted to the expected type maps to an invalid-data
                    // status.
                    PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        }
    }

}
