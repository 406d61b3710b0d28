/*
 * Fetches one page of a business's project list for a financial year from the server and turns
 * every outcome into a paging result. Each load sends the stored request with the current page
 * number and a fixed size, and the body is read as a project list only for a 200 reply. Failed
 * replies and thrown exceptions both become error results, and coroutine cancellation is rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.ProjectListDataResponse
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import java.io.IOException
import java.util.concurrent.CancellationException

class ProjectPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val projectListRequest: ProjectListRequest,
) : ServerPagingSource<ProjectItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>,
    ): LoadResult<Int, ProjectItemResponse> {
        return try {
            // A null key means the first load, so paging starts at page 1. The base class helpers
            // build the neighbouring keys from this index and the number of items returned.
            val pageIndex = params.key ?: 1
            // The page size is always 20, whatever pageSize the request carries.
            val response = businessApiService.getProjectData(
                businessId = businessId,
                financialYearId = financialYearId,
                projectListRequest = projectListRequest.copy(page = pageIndex, pageSize = 20)
            )

            if (response.status.isSuccess()) {
                // A 2xx reply other than 200, such as 204, is not read and becomes an unknown
                // error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        response.body<ProjectListDataResponse>().let {
                            LoadResult.Page(
                                data = it.projectList,
                                prevKey = previousPageKey(pageIndex),
                                nextKey = nextPageKey(pageIndex, it.projectList.size)
                            )
                        }
                    }

                    else -> {
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // A failed reply with no content type is not read at all and gives an unknown
                // error.
                if (response.contentType() == null) {
                    LoadResult.Error(unknownError.toThrowable())
                } else {
                    // Failures while decoding the error body are handled here, so the outer catch
                    // only sees exceptions from the request or from reading the 200 body.
                    runCatching<LoadResult<Int, ProjectItemResponse>> {
                        LoadResult.Error(response.body<ErrorResponse>().toThrowable())
                    }.getOrElse { ex2 ->
                        // Coroutine cancellation must propagate
                        if (ex2 is CancellationException) throw ex2
                        println("ex2: $ex2")
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex1: Throwable) {
            // This check comes first so the mapping below never turns cancellation into an error
            // result.
            if (ex1 is CancellationException) throw ex1
            println("ex1: ${ex1.toString()}")
            // For example, a dropped connection that throws IOException yields
            // NetworkConnectionFiled, and a 200 body with no matching converter yields
            // ReceivedDataNotValid.
            when (ex1) {
                is IOException -> LoadResult.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> LoadResult.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
