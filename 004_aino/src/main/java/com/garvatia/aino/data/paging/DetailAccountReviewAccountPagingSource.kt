/*
 * Loads detail account review accounts page by page from the business API for one business and
 * financial year, turning each HTTP response into a paging LoadResult. Each load copies the stored
 * request with the current page number and a page size of 20. A 200 response becomes a Page whose
 * keys come from the inherited previousPageKey and nextPageKey helpers. Every other outcome
 * becomes a LoadResult.Error built from an ErrorResponse, while cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.DetailAccountReviewAccountListResponse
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

class DetailAccountReviewAccountPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: DetailAccountReviewAccountListRequest
) : ServerPagingSource<DetailAccountReviewAccountItemResponse>() {
    override suspend fun loadPage(
        params: LoadParams<Int>
    ): LoadResult<Int, DetailAccountReviewAccountItemResponse> {
        return try {
            // Pages are numbered from 1, and the first load has no key, so it requests page 1.
            val page = params.key ?: 1
            // Only the paging fields are overwritten, so every page keeps the caller's filters.
            val requestBody = request.copy(page = page, pageSize = 20)
            val result = businessApiService.getDetailAccountReviewAccounts(
                businessId,
                financialYearId,
                requestBody
            )
            if (result.status.isSuccess()) {
                // Other 2xx codes, such as 204, are not parsed as a list and give the unknown
                // error.
                if (result.status == HttpStatusCode.OK) {
                    val detailAccountReviewAccountListResponse =
                        result.body<DetailAccountReviewAccountListResponse>()
                    // The next key is derived from the current page, this page's item count and
                    // the server's total count.
                    LoadResult.Page(
                        data = detailAccountReviewAccountListResponse.items,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(
                            page,
                            detailAccountReviewAccountListResponse.items.size,
                            detailAccountReviewAccountListResponse.totalCount
                        )
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Failed responses carry an ErrorResponse body when a content type is present
                try {
                    // Without a content type the body is not parsed.
                    if (result.contentType() == null) {
                        LoadResult.Error(unknownError.toThrowable())
                    } else {
                        val error = result.body<ErrorResponse>()
                        LoadResult.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so coroutine cancellation propagates instead of
                    // turning into an error result.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // IO failures map to a network error, and bodies Ktor cannot convert map to invalid
            // data.
            when (ex) {
                is IOException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else ->
                    LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
