/*
 * Loads pages of business items from the user API for the Paging library and turns each HTTP
 * outcome into a Page or an Error result. Each loadPage call asks the service for one page of 20
 * items. A 200 body is parsed into the list and its keys, and every other outcome becomes an
 * ErrorResponse-based throwable. Coroutine cancellation is rethrown at both catch sites instead of
 * being reported as an error page.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessListDataResponse
import com.garvatia.aino.data.model.ErrorResponse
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

class BusinessPagingSource(
    private val userApiService: UserApiService
) : ServerPagingSource<BusinessItemResponse>() {
    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, BusinessItemResponse> {
        // A null key means the first load, so paging starts at page 1.
        val page = params.key ?: 1
        return try {
            val response = userApiService.getBusinessData(page, 20)
            if (response.status.isSuccess()) {
                // Only 200 is parsed; any other 2xx status, such as 204, becomes an unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val body = response.body<BusinessListDataResponse>()
                        // nextPageKey receives the returned item count along with the page number.
                        PagingSource.LoadResult.Page(
                            data = body.businessList,
                            prevKey = previousPageKey(page),
                            nextKey = nextPageKey(page, body.businessList.size)
                        )
                    }

                    else -> {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // Without a content type, the body is not parsed as an ErrorResponse.
                if (response.contentType() != null) {
                    try {
                        val result = response.body<ErrorResponse>()
                        PagingSource.LoadResult.Error(result.toThrowable())
                    } catch (ex: Throwable) {
                        // Rethrowing keeps cancellation from being reported as a load failure.
                        if (ex is CancellationException) throw ex
                        println("ex2: $ex")
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // IOException maps to a connection failure, and NoTransformationFoundException, where
            // the body cannot be decoded to the requested type, maps to invalid data.
            when (ex) {
                is IOException -> PagingSource.LoadResult.Error(
                    ErrorResponse(
                        StatusResponse.NetworkConnectionFiled
                    ).toThrowable()
                )

                is NoTransformationFoundException -> PagingSource.LoadResult.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
