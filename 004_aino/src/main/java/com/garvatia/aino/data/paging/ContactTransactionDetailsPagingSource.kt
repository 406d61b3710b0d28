/*
 * Loads one page of contact transaction details from the business API and turns the HTTP response
 * into a paging result. Page numbers start at 1, and each request asks for 20 rows. Every failure
 * is returned as LoadResult.Error instead of being thrown, except coroutine cancellation, which is
 * rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionDetailsListDataResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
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

class ContactTransactionDetailsPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ContactTransactionListRequest,
) : ServerPagingSource<ContactTransactionDetailsItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): PagingSource.LoadResult<Int, ContactTransactionDetailsItemResponse> {
        try {
            // A null key means the first load, so paging starts at page 1.
            val page = params.key ?: 1
            // Only page and pageSize are replaced, so the caller's other filters carry over to
            // every page.
            val requestWithPage = request.copy(page = page, pageSize = 20)
            val response = businessApiService.getContactTransactionDetailsList(
                businessId = businessId,
                financialYearId = financialYearId,
                request = requestWithPage,
            )
            return if (response.status.isSuccess()) {
                // Only status 200 is parsed as a list; any other 2xx status, such as 204, is
                // reported as an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<ContactTransactionDetailsListDataResponse>()
                    LoadResult.Page(
                        data = data.transactionList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, data.transactionList.size),
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // Without a content type, the body is not read as ErrorResponse, and an
                    // unknown error is returned instead.
                    if (response.contentType() == null) {
                        LoadResult.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        LoadResult.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown here and in the outer handler, so the paging
                    // coroutine stops instead of reporting an error.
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
            // A network IOException and a body that cannot be converted to the expected type each
            // get their own status; anything else is unknown.
            return when (ex) {
                is IOException -> LoadResult.Error(ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> LoadResult.Error(ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
