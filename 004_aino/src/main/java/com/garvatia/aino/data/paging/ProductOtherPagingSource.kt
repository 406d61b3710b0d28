/*
 * Loads pages of the product "other" list for one business and financial year, and turns each HTTP
 * outcome into a paging LoadResult. loadPage copies the stored request with the current page
 * number and a fixed page size of 20, then calls getProductOtherList. A 200 response reports its
 * two totals through onSummary and becomes a Page. A failing status is decoded as an ErrorResponse
 * when it has a content type. Thrown exceptions map to network, invalid-data or unknown errors,
 * and cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductOtherListDataResponse
import com.garvatia.aino.data.model.ProductOtherListRequest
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

class ProductOtherPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ProductOtherListRequest,
    private val onSummary: (Decimal, Decimal) -> Unit,
) : ServerPagingSource<ProductOtherItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>,
    ): LoadResult<Int, ProductOtherItemResponse> {
        return try {
            // A null key marks the first load, so paging starts at page 1.
            val page = params.key ?: 1
            val req = request.copy(page = page, pageSize = 20)
            val response = businessApiService.getProductOtherList(
                businessId,
                financialYearId,
                req,
            )
            if (response.status.isSuccess()) {
                // Any success status other than 200, such as 204, gives an unknown error instead
                // of an empty page.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data = response.body<ProductOtherListDataResponse>()
                        // This runs on every successful page load, before the Page is returned, so
                        // the totals are reported again with each page.
                        onSummary(data.totalDebtor, data.totalCreditor)
                        LoadResult.Page(
                            data = data.otherList,
                            prevKey = previousPageKey(page),
                            nextKey = nextPageKey(page, data.otherList.size),
                        )
                    }

                    else -> LoadResult.Error(throwable = unknownError.toThrowable())
                }
            } else {
                when (response.contentType()) {
                    // A response with no content type is not parsed, because there is no body
                    // format to decode.
                    null -> LoadResult.Error(throwable = unknownError.toThrowable())
                    else -> {
                        try {
                            val data = response.body<ErrorResponse>()
                            LoadResult.Error(throwable = data.toThrowable())
                        } catch (ex2: Throwable) {
                            // Rethrowing keeps coroutine cancellation from becoming a
                            // LoadResult.Error.
                            if (ex2 is CancellationException) throw ex2
                            println("ex2: $ex2")
                            LoadResult.Error(throwable = unknownError.toThrowable())
                        }
                    }
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // An IOException becomes a network error, and a body that cannot be converted becomes
            // an invalid-data error.
            when (ex1) {
                is IOException -> {
                    LoadResult.Error(
                        throwable = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(
                        throwable = ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )
                }

                else -> LoadResult.Error(throwable = unknownError.toThrowable())
            }
        }
    }

}
