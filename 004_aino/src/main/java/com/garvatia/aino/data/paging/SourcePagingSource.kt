/*
 * Loads one page of source items for a given business and financial year from the business API,
 * through ServerPagingSource's loadPage hook. Each call copies the stored request with the
 * requested page number and a fixed page size of 20. It then turns the HTTP response, or any
 * thrown exception, into a Page or Error result. Both catch blocks rethrow cancellation so that
 * coroutine cancellation still propagates.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceListDataResponse
import com.garvatia.aino.data.model.SourceListRequest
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

class SourcePagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val sourceListRequest: SourceListRequest,
) : ServerPagingSource<SourceItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, SourceItemResponse> {

        return try {
            // A null key means the first load, so paging starts at page 1; a key of 3 requests
            // page 3.
            val page = params.key ?: 1
            // copy leaves the stored request untouched, so only page and pageSize change between
            // loads.
            val request:SourceListRequest = sourceListRequest.copy(page = page, pageSize = 20)

            val response = businessApiService.getSourceData(
                businessId = businessId,
                financialYearId = financialYearId,
                sourceListRequest = request
            )
            if (response.status.isSuccess()) {
                // Other success codes, such as 204, are not decoded and become an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data: SourceListDataResponse = response.body()

                    PagingSource.LoadResult.Page(
                        data = data.sourceList,
                        prevKey = previousPageKey(page),
                        nextKey = nextPageKey(page, data.sourceList.size)
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }

            } else {
                // Without a content type the body is not decoded as ErrorResponse, and a generic
                // error is returned instead.
                if (response.contentType() == null) {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                } else {
                    // Decoding the error body can itself fail, and the inner catch turns that
                    // failure into the unknown error.
                    try {
                        val data: ErrorResponse = response.body()
                        PagingSource.LoadResult.Error(data.toThrowable())
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) throw ex
                        println("ex2: $ex")
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            println("ex1: $e")
            // IOException maps to a network-connection status, NoTransformationFoundException
            // (body not convertible) maps to invalid data, and anything else maps to unknown.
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
