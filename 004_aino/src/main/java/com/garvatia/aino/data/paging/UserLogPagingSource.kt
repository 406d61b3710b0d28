/*
 * Loads user log entries page by page from the business API for one business and financial year,
 * and turns each HTTP outcome into a paging result. loadPage sends the stored request with page
 * and size filled in, reads the list on a 200 reply, and gets the adjacent keys from the inherited
 * previousPageKey and nextPageKey. Every failure becomes a LoadResult.Error: a non-success status,
 * an unreadable body or a thrown exception. Cancellation is rethrown instead.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogListDataResponse
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

class UserLogPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val userLogListRequest: UserLogListRequest
) : ServerPagingSource<UserLogItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>):
            LoadResult<Int, UserLogItemResponse> {
        return try {
            // The first load has no key, so it starts at page 1.
            val page = params.key ?: 1
            val pageSize = 20
            // copy keeps the caller's filters and only overrides paging, so key 3 sends page = 3
            // with pageSize = 20.
            val response: HttpResponse = businessApiService.getUserLogData(
                businessId, financialYearId,
                userLogListRequest.copy(page = page, pageSize = pageSize)
            )
            if (response.status.isSuccess()) {
                // Only a 200 reply is read as a list. Other 2xx codes, such as 204, become the
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<UserLogListDataResponse>()
                    LoadResult.Page(data = data.userLogList,
                        prevKey = previousPageKey(page), nextKey = nextPageKey(page, data.userLogList.size))
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // The inner try keeps a failed error-body read out of the outer catch, so such a
                // failure maps to the unknown error rather than a network or data error.
                try {
                    // Without a content type there is no error body to read
                    response.contentType() ?: return LoadResult.Error(unknownError.toThrowable())
                    val data = response.body<ErrorResponse>()
                    LoadResult.Error(data.toThrowable())
                } catch (ex2: Throwable) {
                    // Rethrowing lets coroutine cancellation propagate instead of being reported
                    // as a load error.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // IOException means the connection failed. NoTransformationFoundException means the
            // body could not be converted to the expected type. Anything else is reported as
            // unknown.
            when (ex1) {
                is IOException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }
                is NoTransformationFoundException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }
                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
