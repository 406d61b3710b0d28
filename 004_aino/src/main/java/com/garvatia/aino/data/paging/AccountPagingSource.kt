/*
 * Loads a business's account list for one financial year from the remote API as a single page for
 * Paging, and turns every failure into an error result. loadPage clears the paging fields of the
 * stored request through toUnpagedTreeRequest, calls getAccountData, and on HTTP 200 wraps the
 * decoded account list in a Page with no neighbour keys, so Paging asks for nothing more. Other
 * 2xx codes, error bodies, a missing content type and thrown exceptions each become
 * LoadResult.Error carrying a throwable built from an ErrorResponse or unknownError.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountListDataResponse
import com.garvatia.aino.data.model.AccountListRequest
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

class AccountPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val accountListRequest: AccountListRequest,
) : ServerPagingSource<AccountItemResponse>() {

    // The whole account tree is loaded as a single page.
    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, AccountItemResponse> {
        return try {
            // The stored request is copied, not changed, so every reload starts from the same
            // filters with paging removed.
            val unpagedRequest = accountListRequest.toUnpagedTreeRequest()
            val response = businessApiService.getAccountData(
                businessId = businessId,
                financialYearId = financialYearId,
                accountListRequest = unpagedRequest
            )
            if (response.status.isSuccess()) {
                // Only 200 is decoded; any other 2xx status, such as 204, falls to the unknown
                // error below.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val accountListDataResponse = response.body<AccountListDataResponse>()
                        // Null prevKey and nextKey mark this page as both the first and the last.
                        PagingSource.LoadResult.Page(
                            data = accountListDataResponse.accountList,
                            prevKey = null,
                            nextKey = null
                        )
                    }

                    else -> {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    // With no declared content type the body is not decoded at all; the return
                    // exits loadPage directly.
                    if (response.contentType() == null) {
                        return PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                    val errorData = response.body<ErrorResponse>()
                    PagingSource.LoadResult.Error(errorData.toThrowable())
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a load
            // error.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            when (ex) {
                is IOException -> {
                    PagingSource.LoadResult.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    PagingSource.LoadResult.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )
                }

                else -> PagingSource.LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}

/**
 * Setting both page and pageSize to null is what makes the request unpaged.
 */
fun AccountListRequest.toUnpagedTreeRequest(): AccountListRequest {
    return this.copy(page = null, pageSize = null)
}
