/*
 * Loads one page of backup entries for a business and backup type from the user API and turns the
 * HTTP response into a Paging load result. A 200 response becomes a page. Other statuses read an
 * ErrorResponse body when a content type is present. Exceptions map to network, invalid-data or
 * unknown errors, while cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.BackupDataResponse
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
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

class BackupPagingSource(
    private val userApiService: UserApiService,
    private val businessId: Long,
    private val type: BackupType
) : ServerPagingSource<BackupItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, BackupItemResponse> {
        try {
            // A null key means the first load, so paging starts at page 1.
            val page = params.key ?: 1

            // Page size is fixed at 20 items per request.
            val response = userApiService.getBackupData(businessId, type, page, 20)

            return if (response.status.isSuccess()) {
                // A 2xx status other than 200, such as 204, is not parsed and is reported as an
                // unknown error.
                val data = when (response.status) {
                    HttpStatusCode.OK -> response.body<BackupDataResponse>()
                    else -> return LoadResult.Error(unknownError.toThrowable())
                }
                val transactions = data.backupList

                // The previous and next keys are derived from the current page number and the
                // number of items received.
                LoadResult.Page(
                    data = transactions,
                    prevKey = previousPageKey(page),
                    nextKey = nextPageKey(page, transactions.size)
                )
            } else try {
                // Without a content type there is no error body to read
                if (response.contentType() == null) {
                    return LoadResult.Error(unknownError.toThrowable())
                }
                // If this body cannot be parsed, the inner catch turns it into an unknown error,
                // so it never reaches the outer mapping.
                val error = response.body<ErrorResponse>()
                LoadResult.Error(
                    throwable = error.toThrowable()
                )
            } catch (ex: Throwable) {
                // Rethrowing cancellation lets coroutine cancellation propagate instead of
                // becoming a load error.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                LoadResult.Error(
                    throwable = unknownError.toThrowable()
                )
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            val exResult = when (ex) {
                is IOException -> {
                    // An IOException from the request is reported as a network connection failure.
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                }

                is NoTransformationFoundException -> {
                    // This is raised when the 200 body cannot be deserialized as
                    // BackupDataResponse.
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                }

                else -> {
                    unknownError.toThrowable()
                }
            }
            return PagingSource.LoadResult.Error(exResult)
        }
    }

}
