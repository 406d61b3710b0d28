/*
 * Loads group list pages from the business API for one business and financial year and turns each
 * HTTP response into a paging LoadResult. A non-tree request is copied with the page number and 20
 * as its paging values. A tree request has both paging values cleared and gives a single page with
 * no neighbour keys. Failures become LoadResult.Error with a throwable built from an
 * ErrorResponse, while cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupListDataResponse
import com.garvatia.aino.data.model.GroupListRequest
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

class GroupPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val groupListRequest: GroupListRequest,
) : ServerPagingSource<GroupItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>,
    ): LoadResult<Int, GroupItemResponse> = try {

        // A null key means the first load, so paging starts at page 1.
        val page = params.key ?: 1

        val response = businessApiService.getGroupData(
            businessId = businessId,
            financialYearId = financialYearId,
            groupListRequest = groupListRequest.toPagingRequest(page)
        )

        if (response.status.isSuccess()) {
            // Only 200 reads a body; other success codes, such as 204, fall through to the unknown
            // error.
            when (response.status) {
                HttpStatusCode.OK -> {
                    val groupListData = response.body<GroupListDataResponse>()
                    LoadResult.Page(
                        data = groupListData.groupList,
                        prevKey = groupPreviousPageKey(page, groupListRequest),
                        nextKey = groupNextPageKey(
                            page,
                            groupListData.groupList.size,
                            groupListRequest
                        )
                    )
                }

                else -> LoadResult.Error(unknownError.toThrowable())
            }
        } else {
            try {
                // Without a content type the error body is not parsed and the unknown error is
                // reported instead.
                if (response.contentType() == null) {
                    LoadResult.Error(unknownError.toThrowable())
                } else {
                    val data = response.body<ErrorResponse>()
                    LoadResult.Error(data.toThrowable())
                }
            } catch (ex2: Throwable) {
                // Cancellation must propagate so the coroutine stops instead of reporting a load
                // error.
                if (ex2 is CancellationException) throw ex2

                println("ex2: $ex2")
                LoadResult.Error(unknownError.toThrowable())
            }
        }

    } catch (ex1: Throwable) {
        if (ex1 is CancellationException) throw ex1

        println("ex1: $ex1")
        // I/O failures map to a network-connection status, and a body that cannot be converted
        // maps to an invalid-data status.
        if (ex1 is IOException) {
            LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
        } else if (ex1 is NoTransformationFoundException) {
            LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
        } else {
            LoadResult.Error(unknownError.toThrowable())
        }
    }
}

// Tree requests are loaded at once, without paging parameters.
fun GroupListRequest.toPagingRequest(page: Int): GroupListRequest {
    return if (tree) {
        copy(null, null)
    } else {
        copy(page, 20)
    }
}

/**
 * A tree result is one whole load, so it has no previous page.
 */
fun groupPreviousPageKey(page: Int, request: GroupListRequest): Int? {
    return if (request.tree) {
        null
    } else {
        previousPageKey(page)
    }
}

/**
 * For a tree result, a null next key ends paging after the first load.
 */
fun groupNextPageKey(page: Int, loadedItemCount: Int, request: GroupListRequest): Int? {
    return if (request.tree) {
        null
    } else {
        nextPageKey(page, loadedItemCount)
    }
}
