/*
 * Loads one page of session items from the user API for Paging and turns every outcome into a
 * LoadResult instead of throwing. A 200 response is parsed into a Page whose neighbour keys come
 * from the inherited previousPageKey and nextPageKey helpers. Other success codes, error responses
 * and thrown exceptions all become LoadResult.Error, carrying a throwable built from an
 * ErrorResponse. Only cancellation escapes.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SessionDataResponse
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

class SessionPagingSource(
    private val userApiService: UserApiService
) : ServerPagingSource<SessionItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, SessionItemResponse> {
        // A null key means the initial load, which starts at page 1.
        val mPage = params.key ?: 1
        return try {
            // The page size is fixed at 20; params.loadSize is not used.
            val mResponse = userApiService.getSessionData(
                page = mPage,
                pageSize = 20
            )
            if (mResponse.status.isSuccess()) {
                // A success status other than 200, such as 204, is not parsed and is reported as
                // an unknown error.
                if (mResponse.status == HttpStatusCode.OK) {
                    val mResultSession = mResponse.body<SessionDataResponse>()
                    PagingSource.LoadResult.Page(
                        data = mResultSession.sessionList,
                        prevKey = previousPageKey(mPage),
                        nextKey = nextPageKey(mPage, mResultSession.sessionList.size)
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // The error body is decoded only when the response declares a content type; if
                    // decoding fails, the catch below turns it into an unknown error.
                    if (mResponse.contentType() != null) {
                        val mResultError = mResponse.body<ErrorResponse>()
                        PagingSource.LoadResult.Error(mResultError.toThrowable())
                    } else PagingSource.LoadResult.Error(unknownError.toThrowable())
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of producing an
                    // error page.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // Connection failures and bodies that cannot be deserialized get their own statuses;
            // anything else is unknown.
            val mError = when (ex) {
                is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                is NoTransformationFoundException -> {
                    ErrorResponse(StatusResponse.ReceivedDataNotValid)
                }

                else -> unknownError
            }
            PagingSource.LoadResult.Error(mError.toThrowable())
        }
    }
}
