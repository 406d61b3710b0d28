/*
 * Loads pages of contact drafts for one business and financial year from the server and turns each
 * HTTP outcome into a paging result. The paging key's page number is copied into the stored
 * request. A 200 response body becomes a page. Every other outcome, whether a non-200 status, an
 * error body or a thrown exception, becomes an error result carrying a throwable, and only
 * cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactDraftListDataResponse
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ErrorResponse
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

class ContactDraftPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ContactDraftListRequest
) : ServerPagingSource<ContactDraftItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, ContactDraftItemResponse> {
        return try {
            // A null key means the first load, so paging starts at page 1. The page size is fixed
            // at 20 whatever the stored request holds.
            val currentPage = params.key ?: 1
            val newRequest = request.copy(page = currentPage, pageSize = 20)
            val response =
                businessApiService.getContactDraftList(businessId, financialYearId, newRequest)
            if (response.status.isSuccess()) {
                // Only 200 is parsed, so another 2xx such as 204 falls to the generic error.
                if (response.status == HttpStatusCode.OK) {
                    val result = response.body<ContactDraftListDataResponse>()
                    LoadResult.Page(
                        data = result.draftList,
                        prevKey = previousPageKey(currentPage),
                        nextKey = nextPageKey(currentPage, result.draftList.size)
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Without a content type the body is not read as an ErrorResponse.
                if (response.contentType() == null) {
                    LoadResult.Error(unknownError.toThrowable())
                } else {
                    try {
                        val errorResponse = response.body<ErrorResponse>()
                        LoadResult.Error(errorResponse.toThrowable())
                    } catch (ex: Throwable) {
                        // Rethrowing cancellation lets the coroutine stop instead of reporting a
                        // failed page.
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex2: $ex")
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) {
                throw ex
            }
            println("ex1: $ex")
            // Transport failures map to a connection status, a body that fails to convert maps to
            // invalid data, and anything else is unknown.
            if (ex is IOException) {
                LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            } else if (ex is NoTransformationFoundException) {
                LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            } else {
                LoadResult.Error(unknownError.toThrowable())
            }
        }
    }

}
