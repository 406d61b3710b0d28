/*
 * Loads one page of a product's customer and vendor list from the business API for a fixed
 * business and financial year. Each load reuses the caller's request with the page number from the
 * paging key, reports four summary totals through the onSummary callback, and returns the rows as
 * a page. Error statuses are turned into error results from the server's error body or a generic
 * unknown error. Thrown exceptions become error results by type, except coroutine cancellation,
 * which is rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductCustomerVendorListDataResponse
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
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

class ProductCustomerVendorPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ProductCustomerVendorListRequest,
    private val onSummary: (Decimal, Decimal, Decimal, Decimal) -> Unit,
) : ServerPagingSource<ProductCustomerVendorItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, ProductCustomerVendorItemResponse> {
        return try {
            // A null key marks the first load, so paging starts at page 1.
            val page = params.key ?: 1
            // The caller's filters are kept, but page and a fixed page size of 20 are set on every
            // call.
            val response = businessApiService.getProductCustomerVendorList(
                businessId,
                financialYearId,
                request.copy(page = page, pageSize = 20),
            )

            if (response.status.isSuccess()) {

                // isSuccess accepts any 2xx status, but only 200 is read as data, so a 204
                // response ends up as an unknown error.
                when (response.status) {

                    HttpStatusCode.OK -> {
                        val data = response.body<ProductCustomerVendorListDataResponse>()
                        // This runs on every successful page, so the callback can receive the same
                        // totals many times. The argument order is purchase amount, sale amount,
                        // purchase, sale.
                        onSummary(
                            data.totalPurchaseAmount,
                            data.totalSaleAmount,
                            data.totalPurchase,
                            data.totalSale
                        )
                        LoadResult.Page(
                            data = data.customerVendorList,
                            prevKey = previousPageKey(page),
                            nextKey = nextPageKey(
                                page,
                                data.customerVendorList.size
                            )
                        )
                    }

                    else -> {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    // The body is parsed as an ErrorResponse only when the response declares a
                    // content type.
                    if (response.contentType() != null) {
                        val e = response.body<ErrorResponse>()
                        LoadResult.Error(e.toThrowable())
                    } else {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the coroutine still stops, instead of showing up
                    // as a load error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // Network I/O failures and bodies that cannot be converted each get their own status.
            // Any other exception becomes the unknown error.
            LoadResult.Error(
                when (ex) {
                    is IOException -> {
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                    }

                    is NoTransformationFoundException -> {
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                    }

                    else -> {
                        unknownError
                    }
                }.toThrowable()
            )
        }
    }
}
