/*
 * Fetches the descriptions of one business and financial year through
 * BusinessApiService.getDescriptionList and turns the HTTP result into a paging LoadResult. A 200
 * response becomes the only page. An error status is read as an ErrorResponse when it has a
 * content type. Network and decoding exceptions become fixed error statuses, and anything else
 * becomes unknownError. Coroutine cancellation is passed on rather than reported as an error.
 */
package com.garvatia.aino.data.paging

import com.garvatia.aino.data.model.DescriptionItemResponse
import com.garvatia.aino.data.model.DescriptionListDataResponse
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * DescriptionListRequest carries no page fields, so the server answers with the whole list: it is
 * loaded as one page with no previous or next key.
 */
class DescriptionPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val descriptionListRequest: DescriptionListRequest
) : ServerPagingSource<DescriptionItemResponse>() {

    /**
     * params is not read: the request is fixed when the source is built, so every load asks for
     * the same list.
     */
    override suspend fun loadPage(params: LoadParams<Int>):
            LoadResult<Int, DescriptionItemResponse> {
        return try {
            val response: HttpResponse = businessApiService.getDescriptionList(
                businessId, financialYearId, descriptionListRequest
            )
            if (response.status.isSuccess()) {
                // Only 200 gives data; any other success status, such as 204, is reported as an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<DescriptionListDataResponse>()
                    LoadResult.Page(data = data.descriptionList, prevKey = null, nextKey = null)
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    // An error response without a content type becomes an unknown error without
                    // reading its body.
                    response.contentType() ?: return LoadResult.Error(unknownError.toThrowable())
                    val data = response.body<ErrorResponse>()
                    LoadResult.Error(data.toThrowable())
                } catch (ex2: Throwable) {
                    // Cancellation is rethrown so a cancelled load stops instead of turning into
                    // an error result.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // An IOException means the network failed; NoTransformationFoundException means the
            // body could not be decoded into the expected type.
            when (ex1) {
                is IOException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }
                is NoTransformationFoundException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }
                else -> LoadResult.Error(unknownError.toThrowable())
            }
        }
    }
}
