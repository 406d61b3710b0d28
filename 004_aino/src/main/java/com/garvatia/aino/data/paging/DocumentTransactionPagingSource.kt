/*
 * Loads one page of document transactions for a business and financial year from the server and
 * turns the HTTP outcome into a paging result. loadPage copies the stored request with the page
 * number and a page size of 20, calls the business API, and decodes a 200 OK body as a transaction
 * list. Failures become LoadResult.Error: server error bodies are decoded when a content type is
 * present, and network and decoding exceptions map to fixed statuses. Coroutine cancellation is
 * rethrown, not reported.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransactionItemResponse
import com.garvatia.aino.data.model.TransactionListDataResponse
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

class DocumentTransactionPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: DocumentTransactionListRequest,
) : ServerPagingSource<TransactionItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>,
    ): LoadResult<Int, TransactionItemResponse> {
        // A null key means the first load, so paging starts at page 1.
        val page = params.key ?: 1

        return try {
            // The caller's filters are kept, and only page and pageSize are set for each load.
            val internalRequest = request.copy(
                page = page,
                pageSize = 20
            )

            val response: HttpResponse = businessApiService.getDocumentTransactionList(
                businessId,
                financialYearId,
                internalRequest
            )
            return if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204, yield no list here and are reported as
                // unknownError.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<TransactionListDataResponse>()
                    LoadResult.Page(
                        data = data.transactionList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, data.transactionList.size)
                    )
                } else
                    LoadResult.Error(unknownError.toThrowable())

            } else {
                try {
                    // Without a content type the body is not decoded into ErrorResponse.
                    if (response.contentType() != null) {
                        val errorResponse = response.body<ErrorResponse>()
                        LoadResult.Error(errorResponse.toThrowable())
                    } else
                        LoadResult.Error(unknownError.toThrowable())
                } catch (ex: Throwable) {
                    // Rethrowing lets the coroutine stop instead of turning cancellation into a
                    // page error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }

        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // Exceptions from the request or from decoding a 200 body end up here. For example, an
            // IOException becomes NetworkConnectionFiled.
            return when (ex) {
                is IOException -> LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
