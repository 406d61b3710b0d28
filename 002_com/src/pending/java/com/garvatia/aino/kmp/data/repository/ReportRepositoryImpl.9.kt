package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.GeneralLedgerReportPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Every request is scoped to the business and financial year given here.
 */
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    override fun getGeneralLedgerReport(
        request: GeneralLedgerReportRequest,
        onSummary: (Int?, Decimal?, Decimal?, Decimal?, String?) -> Unit,
    ): Flow<PagingData<LedgerReportItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                GeneralLedgerReportPagingSource(businessApiService, businessId, financialYearId, request, onSummary)
            }
        ).flow

    override fun generalLedgerReportPrint(request: GeneralLedgerReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            // The resulting state is emitted outside the try so downstream failures are not swallowed
            val state = try {
                val response = businessApiService.getGeneralLedgerReportPrintData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    // Only 200 carries the file; other 2xx codes such as 204 end as an unknown
                    // error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile(
                            "general-ledger",
                            "pdf",
                            "documents"
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // This nested try makes any failure while reading the error body end as an
                    // unknown error, instead of reaching the outer mapping to network or
                    // invalid-data errors.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so
                        // fall back to the unknown error.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorBody = response.body<ErrorResponse>()
                            State.Error(errorBody.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate here too, or this inner catch would turn it
                        // into an unknown error.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrow cancellation so a cancelled collector stops the flow instead of
                // receiving an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)

}
