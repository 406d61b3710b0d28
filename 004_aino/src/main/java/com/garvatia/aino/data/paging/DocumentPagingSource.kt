/*
 * Loads one page of documents for a business and financial year from the remote API, as the
 * loadPage override of ServerPagingSource. Each call copies the stored request with the page
 * number and a fixed size of 20, then maps the HTTP response. A 200 becomes a Page; error
 * statuses, other success codes and thrown exceptions become LoadResult.Error values. Coroutine
 * cancellation is rethrown instead of being reported as an error.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListDataResponse
import com.garvatia.aino.data.model.DocumentListRequest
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

class DocumentPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val documentListRequest: DocumentListRequest,
) : ServerPagingSource<DocumentItemResponse>() {
    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, DocumentItemResponse> {
        try {
            // A null key marks the first load, so paging starts at page 1.
            val page = params.key ?: 1
            // copy keeps the caller's filter fields and overrides only the paging values.
            val request = documentListRequest.copy(page = page, pageSize = 20)
            val response = businessApiService.getDocumentData(
                businessId,
                financialYearId,
                request,
            )
            if (response.status.isSuccess()) {
                // Other success codes such as 204 skip this branch and reach the unknown error at
                // the end.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<DocumentListDataResponse>()
                    return PagingSource.LoadResult.Page(
                        data = data.documentList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, data.documentList.size)
                    )
                }
            } else {
                try {
                    // Without a content type the body cannot be read as an ErrorResponse, so a
                    // generic error is returned.
                    if (response.contentType() == null) {
                        return PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                    val data = response.body<ErrorResponse>()
                    return PagingSource.LoadResult.Error(data.toThrowable())
                } catch (ex: Throwable) {
                    // Rethrowing keeps cancellation from being turned into an error result.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    return PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
            return PagingSource.LoadResult.Error(unknownError.toThrowable())
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // IOException maps to a connection failure, and NoTransformationFoundException, thrown
            // when the body cannot be converted, maps to invalid data.
            return when (ex) {
                is IOException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
