package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.CapitalStatementReportPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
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
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
) : ReportRepository {
    override fun journalReportExportExcel(request: JournalReportExportExcelRequest): Flow<State<FileResult>> {
        return flow {
            // Loading is always emitted first, followed by exactly one success or error state.
            emit(State.Loading)
            val state = try {
                kotlin.run {
                    val re = businessApiService.getJournalReportExportExcelData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        json = request,
                    )
                    if (re.status.isSuccess()) {
                        when (re.status) {
                            // Only 200 saves the file. Any other 2xx, such as 204, is reported as
                            // unknownError.
                            HttpStatusCode.OK -> {
                                val res = re.saveFile("journal", "xlsx", "documents")
                                res
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: $re")
                            // Error responses without a content type cannot be parsed
                            if (re.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                // A body that cannot be decoded as ErrorResponse throws here and
                                // is caught just below. It becomes unknownError, not
                                // ReceivedDataNotValid.
                                val error = re.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Rethrowing cancellation lets the collector's coroutine stop;
                            // wrapping it in an error state would keep the flow running after
                            // cancellation.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }

            } catch (e: Throwable) {
                // Cancellation must propagate rather than become an error state.
                if (e is CancellationException) throw e
                println("ex2: $e")
                // IOException maps to a network error and an undecodable body to invalid data.
                // Anything else becomes unknownError.
                when (e) {
                    is IOException -> State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
            emit(
                state
            )
        }.flowOn(DIO)
    }

    override fun getCapitalStatementReport(
        request: CapitalStatementReportRequest,
        onSummary: (Int) -> Unit,
    ): Flow<PagingData<CapitalStatementReportItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                CapitalStatementReportPagingSource(
                    businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request,
                    onSummary
                )
            },
        ).flow
    }
}
