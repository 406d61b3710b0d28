/*
 * Loads one page of a business's contact product invoices for one financial year through the
 * business API, and turns the HTTP response into a paging result. On each load the stored request
 * is copied with the page number and a fixed page size of 20. A 200 response body becomes the
 * page's items. Other outcomes become error results, built from the server's error body or from
 * the type of exception thrown. Coroutine cancellation is rethrown instead of being reported as a
 * load error.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListDataResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.ErrorResponse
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

class ContactProductInvoicePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ContactProductInvoiceListRequest,
) : ServerPagingSource<ContactProductInvoiceItemResponse>() {
    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, ContactProductInvoiceItemResponse> {
        // A null key marks the first load, so paging starts at page 1.
        val nextPage = params.key ?: 1

        return try {
            val service = businessApiService.getContactProductInvoiceList(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(
                    page = nextPage,
                    pageSize = 20
                )
            )

            when {
                // Only a 200 body is parsed; any other 2xx status, such as 204, is reported as an
                // unknown error.
                service.status.isSuccess() -> when (service.status) {
                    HttpStatusCode.OK -> {
                        // If this body cannot be converted, the exception goes to the outer catch,
                        // where NoTransformationFoundException becomes ReceivedDataNotValid.
                        val data = service.body<ContactProductInvoiceListDataResponse>()

                        LoadResult.Page(
                            data = data.invoiceList,
                            prevKey = previousPageKey(nextPage),
                            nextKey = nextPageKey(
                                nextPage,
                                loadedItemCount = data.invoiceList.size
                            )
                        )
                    }

                    else -> LoadResult.Error(unknownError.toThrowable())
                }

                // A failed response with no Content-Type header is not parsed for an error body.
                service.contentType() == null -> LoadResult.Error(unknownError.toThrowable())

                else -> try {
                    // Parsing the error body can itself throw; this inner catch turns that into an
                    // unknown error rather than letting the outer mapping handle it.
                    LoadResult.Error(service.body<ErrorResponse>().toThrowable())
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            // Rethrowing lets the coroutine stop instead of returning an error result.
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // An IOException maps to NetworkConnectionFiled, a failed body conversion maps to
            // ReceivedDataNotValid, and anything else maps to the unknown error.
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
}
