/*
 * Loads one page of source transactions for a business and financial year from the server and
 * turns the HTTP outcome into a Paging LoadResult. Each load copies the stored request with the
 * page from the paging key and a fixed page size of 20. Only a 200 response yields a Page; other
 * 2xx statuses, error bodies and thrown exceptions become a LoadResult.Error wrapping an
 * ErrorResponse.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SourceTransactionItemResponse
import com.garvatia.aino.data.model.SourceTransactionListDataResponse
import com.garvatia.aino.data.model.SourceTransactionListRequest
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

class SourceTransactionPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: SourceTransactionListRequest
) : ServerPagingSource<SourceTransactionItemResponse>() {

    /**
     * Only params.key is read; the requested loadSize is ignored because the page size is always
     * 20.
     */
    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, SourceTransactionItemResponse> {

        try {
            // A null key marks the first load, so paging starts at page 1.
            val pageName = params.key ?: 1
            // copy leaves the constructor's request untouched, so every load starts from the same
            // filters.
            val modifiedRequest = request.copy(page = pageName, pageSize = 20)
            val response = businessApiService.getSourceTransactionList(
                businessId = businessId,
                financialYearId = financialYearId,
                request = modifiedRequest
            )

            if (response.status.isSuccess()) {
                // Any other 2xx, such as 204 No Content, is reported as an unknown error, and its
                // body is never parsed.
                if (response.status == HttpStatusCode.OK) {
                    val result: SourceTransactionListDataResponse = response.body()
                    return PagingSource.LoadResult.Page(
                        data = result.transactionList,
                        prevKey = previousPageKey(pageName),
                        nextKey = nextPageKey(pageName, result.transactionList.size)
                    )
                } else {
                    return PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    val error =
                        if (response.contentType() != null) response.body<ErrorResponse>() else unknownError
                    return PagingSource.LoadResult.Error(error.toThrowable())
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    println("ex2: $e")
                    return PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }

        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled load is not turned into an error page.
            if (e is CancellationException) throw e
            println("ex1: $e")
            // An IOException maps to a connection failure, and a body that cannot be converted
            // maps to invalid data.
            return PagingSource.LoadResult.Error(
                when (e) {
                    is IOException -> ErrorResponse(status = StatusResponse.NetworkConnectionFiled)
                    is NoTransformationFoundException -> ErrorResponse(status = StatusResponse.ReceivedDataNotValid)
                    else -> unknownError
                }.toThrowable()
            )
        }
    }

}
