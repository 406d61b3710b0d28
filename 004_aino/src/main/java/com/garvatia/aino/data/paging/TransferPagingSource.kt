/*
 * Loads one page of transfer records for a business and financial year from a remote API and turns
 * every outcome into a paging result. The stored request is copied with the page number and a
 * fixed page size, then sent through the API service. The HTTP status picks the branch: a 200 body
 * becomes a page, and other responses become errors. Thrown failures are mapped to error responses
 * by their type, while cancellation exceptions are rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferListDataResponse
import com.garvatia.aino.data.model.TransferListRequest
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

class TransferPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val transferListRequest: TransferListRequest
) : ServerPagingSource<TransferItemResponse>() {

    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, TransferItemResponse> {
        // A null key means the first load, so paging starts at page 1.
        val currentPage = params.key ?: 1

        // Only page and pageSize are replaced, so the other filters in the stored request are kept
        // for every page.
        val request = transferListRequest.copy(page = currentPage,
            pageSize = 20)
        return try {
            val data =
                businessApiService.getTransferData(businessId, financialYearId, request)
            if (data.status.isSuccess()) {
                // Other 2xx codes, such as 204, are not read as a list and end as an unknown
                // error.
                if (data.status == HttpStatusCode.OK) {
                    val response =
                        data.body<TransferListDataResponse>()
                    LoadResult.Page(
                        data = response.transferList, prevKey = previousPageKey(
                            currentPage
                        ), nextKey = nextPageKey(
                            currentPage,
                            response.transferList.size
                        )
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                // Without a content type the body is not parsed as an ErrorResponse, and an
                // unknown error is returned instead.
                if (data.contentType() == null) {
                    LoadResult.Error(unknownError.toThrowable())
                } else {
                    try {
                        val error = data.body<ErrorResponse>()
                        LoadResult.Error(error.toThrowable())
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so the load stops instead of producing an error
                        // result.
                        if (ex is CancellationException) throw ex
                        println("ex2: $ex")
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // An IOException maps to a network-connection status, a body that cannot be converted
            // to the expected type maps to invalid received data, and anything else maps to an
            // unknown error.
            when (ex) {
                is IOException -> {
                    LoadResult.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                }

                else -> {
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        }

    }


}
