/*
 * Loads one page of contacts from the business API for a fixed business and financial year, and
 * turns each response into a paging result. Every call of loadPage sends the stored request with
 * the current page index and a page size of 20. A successful response becomes a page whose
 * previous and next keys come from the helper methods. HTTP error statuses and thrown exceptions
 * become error results instead of escaping. The only exception rethrown is cancellation.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListDataResponse
import com.garvatia.aino.data.model.ContactListRequest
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

class ContactPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val contactListRequest: ContactListRequest
) : ServerPagingSource<ContactItemResponse>() {

    override suspend fun loadPage(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ContactItemResponse> {
        try {
            // A null key means the first load, so paging starts at page 1.
            val pageIndex = params.key ?: 1
            val result = businessApiService
                .getContactData(businessId, financialYearId, contactListRequest.copy(pageIndex, 20))
            return if (result.status.isSuccess()) {
                // Any 2xx status other than 200, for example 204, is not decoded and yields the
                // generic error.
                if (result.status == HttpStatusCode.OK) {
                    val response = result.body<ContactListDataResponse>()
                    PagingSource.LoadResult.Page(
                        data = response.contactList,
                        prevKey = previousPageKey(pageIndex),
                        nextKey = nextPageKey(pageIndex, response.contactList.size)
                    )
                } else {
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // Without a content type there is no body to decode as ErrorResponse, so the
                    // generic error is used.
                    if (result.contentType() == null) {
                        PagingSource.LoadResult.Error(unknownError.toThrowable())
                    } else {
                        PagingSource.LoadResult.Error(result.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation lets the coroutine stop instead of reporting a
                    // paging error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    PagingSource.LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // A connection failure maps to the network status. A body that cannot be converted
            // maps to the invalid-data status.
            return when (ex) {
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
