/*
 * Fetches one page of a contact's transactions for a business and financial year and turns the
 * HTTP outcome into a paging result. Each load copies the stored request with a page number and
 * size, and on a 200 reads the body, reports the debtor and creditor totals and returns the rows
 * with neighbour keys. Other outcomes become a server, network, invalid-data or unknown error,
 * while coroutine cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ContactTransactionItemResponse
import com.garvatia.aino.data.model.ContactTransactionListDataResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Only page and pageSize of the request change between loads, so every other filter stays the same
 * for all pages; onSummary fires again on each successful page.
 */
class ContactTransactionPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ContactTransactionListRequest,
    private val onSummary: (debtor: Decimal, creditor: Decimal) -> Unit,
) : ServerPagingSource<ContactTransactionItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>,
    ): PagingSource.LoadResult<Int, ContactTransactionItemResponse> {
        return try {
            // With no key the first request uses page 1; each request asks for 20 rows.
            val offset = params.key ?: 1
            val response = businessApiService.getContactTransactionList(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request.copy(
                    page = offset,
                    pageSize = 20,
                ),
            )
            when {
                response.status.isSuccess() -> {
                    // Only a plain 200 carries the transaction list; other 2xx codes are treated as unknown errors
                    if (response.status == HttpStatusCode.OK) {
                        // If this body cannot be converted, the outer catch maps the
                        // NoTransformationFoundException to ReceivedDataNotValid.
                        val data = response.body<ContactTransactionListDataResponse>()
                        val transactions = data.transactionList
                        onSummary(data.totalDebtor, data.totalCreditor)
                        PagingSource.LoadResult.Page(
                            data = transactions,
                            prevKey = previousPageKey(offset),
                            nextKey = nextPageKey(offset, transactions.size),
                        )
                    } else {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                }

                // A failed status with a content type is read as an ErrorResponse.
                response.contentType() != null -> {
                    val errorResponse = try {
                        response.body<ErrorResponse>()
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex2: $ex")
                        return PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                    PagingSource.LoadResult.Error(errorResponse.toThrowable())
                }

                else -> {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // On the JVM coroutine cancellation uses this exception type, so rethrowing it lets
            // the load cancel instead of reporting an error.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            return when (ex) {
                is IOException -> PagingSource.LoadResult.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> PagingSource.LoadResult.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
