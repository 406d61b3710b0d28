package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.JournalReportPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

@StabilityInferred(parameters = 0)
class ReportRepositoryImpl(
    private val businessApiService: BusinessApiService,
    private val financialYearId: Long,
    private val businessId: Long,
) : ReportRepository {
    /**
     * Emits Loading, then exactly one final State: the saved file or an error.
     */
    override fun detailAccountReviewReportExportExcel(request: LedgerReportExportExcelRequest): Flow<State<FileResult>> {
        // The flow body runs on DIO because of the request and file writing, whatever the
        // collector's context.
        return flow {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getDetailAccountReviewReportExportExcelData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    // Only a 200 saves the file; any other 2xx code, such as 204, gives the
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "detail-account-review",
                                "xlsx",
                                "documents"
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // Failed request: read the server's error body when one was sent
                    try {
                        println("response: $response")
                        // A response without a content type has no error body to parse, so the
                        // generic error is used instead.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrown so coroutine cancellation still reaches the collector instead
                        // of being turned into an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown first, since it must not be reported as a failed
                // request.
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex2: $ex")
                        // IOException is reported as a network failure and
                        // NoTransformationFoundException as invalid received data.
                        when (ex) {
                            is IOException -> State.Error(
                                ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                            )

                            is NoTransformationFoundException -> State.Error(
                                ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                            )

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * The factory builds a new paging source each time paging restarts; every source gets the same
     * request and summary callback.
     */
    override fun getJournalReport(
        request: JournalReportRequest,
        onSummary: ((Int, Decimal, Decimal) -> Unit),
    ): Flow<PagingData<JournalReportItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            JournalReportPagingSource(
                businessApiService,
                businessId,
                financialYearId,
                request,
                onSummary,
            )
        }
    ).flow
}
