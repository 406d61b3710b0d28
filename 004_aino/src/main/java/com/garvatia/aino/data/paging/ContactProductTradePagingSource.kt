/*
 * Loads one page of contact product trade rows from the business API for a fixed business and
 * financial year, and maps every failure to a LoadResult.Error. loadPage copies the fixed request
 * with the page number and a page size of 20, then branches on the HTTP status. A 200 response is
 * decoded, its purchase and sale totals go to the callback, and its rows become the page. Other
 * 2xx responses give the unknown error, and non-2xx responses are decoded as an ErrorResponse when
 * possible. Exceptions other than cancellation are mapped by type to network, invalid-data or
 * unknown errors.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactProductTradeListDataResponse
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.model.ErrorResponse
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

class ContactProductTradePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ContactProductTradeListRequest,
    private val onSummary: (totalPurchase: Decimal, totalSale: Decimal) -> Unit,
) : ServerPagingSource<ContactProductTradeItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>
    ): LoadResult<Int, ContactProductTradeItemResponse> {
        return try {
            // A null key means the first load, so paging starts at page 1.
            val page = params.key ?: 1
            val res = businessApiService.getContactProductTradeList(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(page = page, pageSize = 20)
            )
            if (res.status.isSuccess()) {
                // Any 2xx other than 200, such as 204, is not decoded and yields the unknown
                // error.
                if (res.status == HttpStatusCode.OK) {
                    val data = res.body<ContactProductTradeListDataResponse>()

                    onSummary(data.totalPurchase, data.totalSale)

                    LoadResult.Page(
                        data = data.productList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(
                            currentPage = page,
                            loadedItemCount = data.productList.size
                        )
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // With no content type the body is not decoded as an ErrorResponse, and the
                    // generic error is returned at once.
                    if (res.contentType() == null) {
                        return LoadResult.Error(unknownError.toThrowable())
                    }
                    val err = res.body<ErrorResponse>()
                    LoadResult.Error(err.toThrowable())
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of becoming an error
                    // result.
                    if (ex is CancellationException) {
                        throw ex
                    }
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) {
                throw ex
            }
            println("ex1: $ex")
            // IOException maps to a network failure, NoTransformationFoundException (no converter
            // for the body type) maps to invalid data, and anything else maps to the unknown
            // error.
            when (ex) {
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
}
