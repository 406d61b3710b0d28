/*
 * Loads one page of the capital statement report for a business and financial year from the remote
 * API, for the paging library through ServerPagingSource. Each load copies the stored request with
 * the page number and a fixed size of 20, sends it, and on a 200 reply reports the total count
 * through onSummary before returning the items with their neighbouring page keys. Failures come
 * back as LoadResult.Error values instead of thrown exceptions, except coroutine cancellation,
 * which is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportListResponse
import com.garvatia.aino.data.model.CapitalStatementReportRequest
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

class CapitalStatementReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: CapitalStatementReportRequest,
    private val onSummary: (totalCount: Int) -> Unit
) : ServerPagingSource<CapitalStatementReportItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>
    ): PagingSource.LoadResult<Int, CapitalStatementReportItemResponse> {
        return try {
            // A null key marks the first load, so paging starts at page 1.
            val page = params.key ?: 1
            val pageSize = 20

            val response = businessApiService.getCapitalStatementReport(
                businessId,
                financialYearId,
                request.copy(page = page, pageSize = pageSize)
            )

            if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204, end in the unknown error, because only a 200 reply
                // is read as a list body.
                if (response.status == HttpStatusCode.OK) {
                    val resultBody = response.body<CapitalStatementReportListResponse>()

                    // This runs on every successful page, so the callback can receive the same
                    // total more than once.
                    onSummary(resultBody.totalCount)

                    LoadResult.Page(
                        data = resultBody.items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(
                            page,
                            resultBody.items.size,
                            resultBody.totalCount
                        )
                    )
                } else
                    LoadResult.Error(unknownError.toThrowable())
            } else {
                try {
                    // A failed reply with no content type is not parsed, and this return leaves
                    // loadPage at once.
                    if (response.contentType() == null)
                        return LoadResult.Error(unknownError.toThrowable())
                    // If the body cannot be read as ErrorResponse, the catch below turns the
                    // failure into the unknown error.
                    val error: ErrorResponse = response.body()

                    LoadResult.Error(error.toThrowable())
                } catch (ex2: Throwable) {
                    // Coroutine cancellation must propagate
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")

                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            // On the JVM, the coroutine cancellation exception is this java.util.concurrent type,
            // so this check catches it.
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")

            when (ex1) {
                is IOException -> {
                    // Network and socket failures surface as IOException and map to the connection
                    // failure status.
                    LoadResult.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    // Ktor's body() throws this when it has no converter for the reply's content,
                    // so the data counts as not valid.
                    LoadResult.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )
                }

                else -> {
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        }
    }
}
