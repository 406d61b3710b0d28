/*
 * Loads one page of cheque items for a business and financial year from one of two server
 * endpoints and turns each outcome into a paging load result. Each load copies the stored request
 * with the page number and size. The response status then decides whether the cheque list is read,
 * the server's error body is read, or a generic error is returned. Thrown exceptions are mapped to
 * error results too, and only cancellation leaves as an exception.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListDataResponse
import com.garvatia.aino.data.model.ChequeListRequest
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

/**
 * The flag picks the contact account card endpoint instead of the general cheque endpoint for
 * every page this source loads.
 */
class ChequePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val chequeListRequest: ChequeListRequest,
    private val useContactAccountCardEndpoint: Boolean = false,
) : ServerPagingSource<ChequeItemResponse>() {

    override suspend fun loadPage(
        params: PagingSource.LoadParams<Int>,
    ): PagingSource.LoadResult<Int, ChequeItemResponse> {
        return try {
            // The first load has no key, so it starts at page 1; later keys come from the page
            // keys returned below.
            val page = params.key ?: 1
            // The page size is always 20, whatever params.loadSize asks for; for example, key 3
            // requests items 41 to 60.
            val requestForPage = chequeListRequest.copy(page = page, pageSize = 20)

            val response = if (useContactAccountCardEndpoint) {
                businessApiService.getContactChequeData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    chequeListRequest = requestForPage,
                )
            } else {
                businessApiService.getChequeData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    chequeListRequest = requestForPage,
                )
            }

            if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204, have no cheque list to read, so they become the
                // generic error.
                if (response.status == HttpStatusCode.OK) {
                    val result = response.body<ChequeListDataResponse>()
                    // The inherited helpers build the keys from the current page and the number of
                    // items received.
                    PagingSource.LoadResult.Page(
                        data = result.chequeList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, result.chequeList.size),
                    )
                } else {
                    PagingSource.LoadResult.Error(throwable = unknownError.toThrowable())
                }
            } else if (response.contentType() != null) {
                // A failed response with a content type is read as the server's error body. If
                // that read fails, the generic error is returned instead, but cancellation is
                // rethrown.
                runCatching { response.body<ErrorResponse>() }
                    .mapCatching {
                        PagingSource.LoadResult.Error<Int, ChequeItemResponse>(throwable = it.toThrowable())
                    }
                    .onFailure { throwable ->
                        if (throwable is CancellationException) throw throwable
                        println("ex2: $throwable")
                    }.getOrDefault(
                        PagingSource.LoadResult.Error(throwable = unknownError.toThrowable())
                    )
            } else {
                // Without a content type there is no error body to read.
                PagingSource.LoadResult.Error(throwable = unknownError.toThrowable())
            }
        } catch (e: Throwable) {
            // This is rethrown so coroutine cancellation reaches the caller instead of becoming an
            // error page.
            if (e is CancellationException) throw e
            println("ex1: $e")
            // An IOException becomes a network error and a body that can't be converted to the
            // expected type becomes invalid data. Anything else becomes the generic error.
            when (e) {
                is IOException -> {
                    PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    PagingSource.LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        }
    }
}
