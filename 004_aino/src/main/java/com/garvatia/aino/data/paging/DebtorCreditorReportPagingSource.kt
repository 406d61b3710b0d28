/*
 * Loads the debtor/creditor report one page at a time for a fixed business and financial year.
 * Each load copies the stored request with the page number and size, calls the service, and on a
 * 200 reply passes the report totals to onSummary before returning the items. Every other outcome
 * becomes a LoadResult.Error built from an ErrorResponse, while coroutine cancellation is
 * rethrown.
 */
package com.garvatia.aino.data.paging

import androidx.paging.PagingSource
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportListResponse
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Constructor values are fixed for the source's lifetime, so a changed filter needs a new
 * instance. onSummary receives the total count, the debtor, creditor and balance totals, and the
 * diagnosis string, in that order.
 */
class DebtorCreditorReportPagingSource(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
    private val request: DebtorCreditorReportRequest,
    private val onSummary: (Int, Decimal, Decimal, Decimal, String) -> Unit
) : ServerPagingSource<DebtorCreditorReportItemResponse>() {

    override suspend fun loadPage(
        params: LoadParams<Int>
    ): LoadResult<Int, DebtorCreditorReportItemResponse> {
        // A null key marks the first load, which starts at page 1.
        val currentPage = params.key ?: 1
        val pageSize = 20

        // The page and page size always override whatever the caller's request carried.
        val requestWithPage = request.copy(page = currentPage, pageSize = pageSize)

        try {
            val response =
                businessApiService.getDebtorCreditorReport(
                    businessId,
                    financialYearId,
                    requestWithPage
                )
            when {
                response.status.isSuccess() -> {
                    // Only 200 is read as data, so another 2xx code such as 204 becomes an unknown
                    // error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<DebtorCreditorReportListResponse>()
                            // Runs on every page load, so the totals are refreshed from each
                            // response, not only from the first.
                            onSummary(
                                data.totalCount,
                                data.totalDebtor,
                                data.totalCreditor,
                                data.totalBalance,
                                data.totalDiagnosis
                            )
                            return LoadResult.Page(
                                data = data.items,
                                prevKey = previousPageKey(currentPage),
                                nextKey = nextPageKey(
                                    currentPage,
                                    data.items.size,
                                    data.totalCount
                                )
                            )
                        }

                        else -> {
                            return LoadResult.Error(unknownError.toThrowable())
                        }
                    }
                }

                else -> runCatching {
                    // Without a content type there is no error body to parse
                    if (response.contentType() == null) return LoadResult.Error(unknownError.toThrowable())
                    // The returns inside this inline runCatching exit loadPage directly, and
                    // getOrElse runs only when reading the error body throws.
                    val errorDto = response.body<ErrorResponse>()
                    return LoadResult.Error(errorDto.toThrowable())
                }.getOrElse { ex ->
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    return LoadResult.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Catches failures of the request and of parsing the 200 body; cancellation is
            // rethrown so the coroutine stops instead of reporting an error.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            // A dropped connection maps to a network status, a body that cannot be converted to
            // the expected type maps to invalid data, and anything else maps to the unknown error.
            return when (ex) {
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
