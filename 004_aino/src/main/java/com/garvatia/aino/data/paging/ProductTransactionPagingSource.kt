/*
 * Loads product transactions page by page from the business API for one business and financial
 * year, and turns each HTTP reply into a Paging LoadResult. Each load copies the base request with
 * the page number and a fixed page size, and on a 200 reply reports the totals through onSummary
 * before returning the page. Failed replies and thrown exceptions become error results, while
 * cancellation is passed on.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.model.ProductTransactionListDataResponse
import com.garvatia.aino.data.model.ProductTransactionListRequest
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

class ProductTransactionPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ProductTransactionListRequest,
    private val onSummary: ((totalInput: Decimal, totalOutput: Decimal) -> Unit)
) : ServerPagingSource<ProductTransactionItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, ProductTransactionItemResponse> {
        return try {
            // A null key marks the first load, so paging starts at page 1.
            val currentPageNumber = params.key ?: 1
            // The page size is fixed at 20, whatever load size Paging asks for.
            val currentRequest =request.copy(page = currentPageNumber, pageSize = 20)
            val response =
                businessApiService.getProductTransactionList(
                    businessId,
                    financialYearId,
                    currentRequest
                )
            when {
                response.status.isSuccess() -> {
                    // Any 2xx status other than 200, such as 204, is treated as an unknown error,
                    // not as an empty page.
                    if (response.status == HttpStatusCode.OK) {
                        val result: ProductTransactionListDataResponse =
                            response.body()
                        // The totals are reported on every successful page load, before the page
                        // is returned.
                        onSummary.invoke(result.totalInput, result.totalOutput)
                        LoadResult.Page(
                            data = result.transactionList,
                            prevKey = previousPageKey(currentPageNumber),
                            nextKey = nextPageKey(
                                currentPageNumber,
                                result.transactionList.size
                            )
                        )
                    } else {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }

                else -> {
                    // A failure body is decoded only when the reply declares a content type;
                    // without one there is nothing to parse.
                    if (response.contentType() != null) {
                        try {
                            val error = response.body<ErrorResponse>()
                            LoadResult.Error(error.toThrowable())
                        } catch (ex: Throwable) {
                            // On the JVM, coroutine cancellation uses this exception type, so
                            // rethrowing it lets cancellation reach the caller.
                            if (ex is CancellationException) throw ex
                            println("ex2: $ex")
                            LoadResult.Error(unknownError.toThrowable())
                        }
                    } else
                        LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // Exceptions from the call and from decoding the body on a 200 reply both end up here:
            // I/O failures map to a network error, and a body that cannot be converted maps to
            // invalid data.
            when (ex) {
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
