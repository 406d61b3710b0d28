/*
 * Loads pages of a business's "other" contact list for one financial year from the server through
 * the loadPage hook of ServerPagingSource. Each call copies the stored request with the page
 * number and a page size of 20, sends it, and turns a 200 reply into a page whose keys come from
 * previousPageKey and nextPageKey. The debtor and creditor totals from every such reply go to
 * onSummary. Other statuses and thrown exceptions become LoadResult.Error values, except
 * cancellation, which is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactOtherListDataResponse
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError

import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

class ContactOtherPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: ContactOtherListRequest,
    private val onSummary: (Decimal, Decimal) -> Unit
) : ServerPagingSource<ContactOtherItemResponse>() {
    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ContactOtherItemResponse> {
        // Pages start at 1 when no key is given
        val page = params.key ?: 1
        try {
            // The local copy shadows the constructor field, so every load starts from the same
            // base request and only page and pageSize change.
            val request = request.copy(
                page = page,
                pageSize = 20
            )

            val response: HttpResponse = businessApiService.getContactOtherList(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request
            )

            return when {
                response.status.isSuccess() -> {
                    // A success status other than 200, such as 204, is reported as an unknown
                    // error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val body: ContactOtherListDataResponse = response.body()
                            // This runs on every successful load, so the callback sees the totals
                            // again after each page or refresh.
                            onSummary(body.totalDebtor, body.totalCreditor)
                            LoadResult.Page(
                                data = body.otherList,
                                prevKey = previousPageKey(page),
                                nextKey = nextPageKey(page, body.otherList.size)
                            )
                        }

                        else -> LoadResult.Error(unknownError.toThrowable())
                    }
                }

                else -> {
                    val body: ErrorResponse = try {
                        // Without a content type the reply cannot be decoded as an ErrorResponse,
                        // so the generic error is returned at once.
                        if (response.contentType() == null) {
                            return LoadResult.Error(unknownError.toThrowable())
                        }
                        response.body()
                    } catch (ex2: Throwable) {
                        // Cancellation is rethrown so that a cancelled load stops instead of
                        // becoming an error page.
                        if (ex2 is CancellationException) throw ex2
                        println("ex2: $ex2")
                        return LoadResult.Error(unknownError.toThrowable())
                    }
                    LoadResult.Error(body.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // Connection failures and bodies that cannot be decoded get their own statuses, and
            // anything else becomes the unknown error.
            return when (ex) {
                is IOException -> LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> LoadResult.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
