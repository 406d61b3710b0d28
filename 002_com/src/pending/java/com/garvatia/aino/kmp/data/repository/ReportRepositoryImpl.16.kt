package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.CapitalStatementReportExportExcelRequest
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.DebtorCreditorReportPagingSource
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
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {

    override fun capitalStatementReportExportExcel(request: CapitalStatementReportExportExcelRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getCapitalStatementReportExportExcelData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    // Only 200 is saved as a file. Any other success status, such as 204, becomes
                    // an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "capital-statement", "xlsx", "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // If the error body fails to decode, the catch below turns that into
                            // an unknown error.
                            State.Error(
                                response.body<ErrorResponse>().toThrowable()
                            )
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown so the coroutine stops instead of the
                        // cancellation being reported as an error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation must propagate here too, or cancelling the collector would emit an
                // error.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> {
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        }

                        is NoTransformationFoundException -> {
                            // Thrown when the response body cannot be converted to the requested
                            // type.
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        }

                        else -> unknownError.toThrowable()
                    }
                )
            }
            // The flow always emits Loading and then exactly one result. Failures other than
            // cancellation arrive as State.Error, never as exceptions.
            emit(result)
        }.flowOn(DIO)
    }

    override fun  getDebtorCreditorReport(
        request: DebtorCreditorReportRequest,
        onSummary: (Int?, Decimal?, Decimal?, Decimal?, String?) -> Unit
    ): Flow<PagingData<DebtorCreditorReportItemResponse>>{
        // The factory builds a new paging source after each invalidation, reusing the same request
        // and onSummary callback.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DebtorCreditorReportPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary=onSummary
                )
            }
        ).flow

    }
}
