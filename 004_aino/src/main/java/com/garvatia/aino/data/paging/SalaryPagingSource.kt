/*
 * Loads one server page of salary entries for a business and financial year, and turns the HTTP
 * outcome into a paging result. ServerPagingSource calls loadPage once for each append or prepend,
 * and possibly several times in a row for a refresh. Each call copies the stored request, setting
 * the page number and the fixed page size. Only a 200 reply is parsed into a page; every failure
 * becomes a LoadResult.Error wrapping a throwable built from an ErrorResponse.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryListDataResponse
import com.garvatia.aino.data.model.SalaryListRequest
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

class SalaryPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val salaryListRequest: SalaryListRequest,
) : ServerPagingSource<SalaryItemResponse>() {
    override suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, SalaryItemResponse> {
        return try {
            // Paging passes no key on the first load, so loading starts at server page 1; keys
            // here are 1-based page numbers.
            val requestedPage = params.key ?: 1
            val response = businessApiService.getSalaryData(
                businessId,
                financialYearId,
                salaryListRequest.copy(
                    page = requestedPage,
                    pageSize = SERVER_PAGE_SIZE
                )
            )

            if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204, are not parsed as a salary list and give the
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<SalaryListDataResponse>()
                    LoadResult.Page(
                        data = data.salaryList,
                        prevKey = previousPageKey(requestedPage),
                        nextKey = nextPageKey(requestedPage, data.salaryList.size)
                    )
                } else {
                    LoadResult.Error(unknownError.toThrowable())
                }
            } else {
                val contentType = response.contentType()
                // Without a content type the body is not decoded as ErrorResponse, and a generic
                // error is returned instead.
                if (contentType == null) {
                    LoadResult.Error(unknownError.toThrowable())
                } else {
                    try {
                        LoadResult.Error(
                            response.body<ErrorResponse>().toThrowable()
                        )
                    } catch (ex2: Throwable) {
                        // Coroutine cancellation is rethrown so it stops the load rather than
                        // turning into an error page.
                        if (ex2 is CancellationException) throw ex2
                        println("ex2: $ex2")
                        LoadResult.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex1: Throwable) {
            if (ex1 is CancellationException) throw ex1
            println("ex1: $ex1")
            // An IOException maps to the NetworkConnectionFiled status; a body that cannot be
            // converted maps to ReceivedDataNotValid.
            when (ex1) {
                is IOException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    LoadResult.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    LoadResult.Error(unknownError.toThrowable())
                }
            }
        }
    }
}
