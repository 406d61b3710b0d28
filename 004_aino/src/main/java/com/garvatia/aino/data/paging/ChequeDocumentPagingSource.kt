/*
 * Loads one page of cheque documents for a business and financial year from the server and turns
 * the HTTP outcome into a paging result. Each load copies the stored request with the page number
 * and a fixed page size, then calls the API. A page is built only on a 200 response. Other success
 * codes, error bodies and thrown exceptions all become error results, while cancellation is
 * rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListDataResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.HttpStatusCode

import java.io.IOException
import java.util.concurrent.CancellationException

class ChequeDocumentPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ChequeDocumentListRequest
) : ServerPagingSource<DocumentItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, DocumentItemResponse> {
        return try {
            // A null key means the first load, so paging starts at page 1, not 0.
            val page = params.key ?: 1
            val pageSize = 20
            val response = businessApiService.getChequeDocumentData(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(
                    page = page,
                    pageSize = pageSize
                )
            )
            if (response.status.isSuccess()) {
                // Success codes other than 200, such as 204, are not decoded as a document list
                // and are reported as an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val listData = response.body<DocumentListDataResponse>()
                    LoadResult.Page(
                        data = listData.documentList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, listData.documentList.size)
                    )
                } else LoadResult.Error(unknownError.toThrowable())
            } else {
                try {
                    val contentType = response.contentType()
                    // Without a content type, the body is not decoded as an ErrorResponse and a
                    // generic error is returned instead.
                    if (contentType == null) {
                        LoadResult.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        LoadResult.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation must propagate so the coroutine stops, because wrapping it in a
                    // LoadResult would swallow it.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            when (ex) {
                is IOException -> LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException -> LoadResult.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
