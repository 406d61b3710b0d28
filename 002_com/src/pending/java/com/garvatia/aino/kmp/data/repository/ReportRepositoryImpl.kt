package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalancePrintRequest
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.TrialBalancePagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {
    override fun getTrialBalanceReport(
        request: TrialBalanceRequest,
        onSummary: (Int, TrialBalanceTotalsResponse) -> Unit,
    ): Flow<PagingData<TrialBalanceItemResponse>> = Pager(
        config = serverPagingConfig(),
    ) {
        // The factory must return a new source on every call, because Paging creates a replacement
        // after invalidation.
        TrialBalancePagingSource(
            businessApiService,
            businessId,
            financialYearId,
            request,
            onSummary,
        )
    }.flow

    override fun trialBalanceReportPrint(request: TrialBalancePrintRequest): Flow<State<FileResult>> =
        flow {
            // Loading is always followed by exactly one terminal state, unless the collector is
            // cancelled.
            emit(State.Loading)
            // The resulting state is computed first and emitted once, outside the error handling.
            val state: State<FileResult> = try {
                val response = businessApiService.getTrialBalanceReportPrintData(
                    businessId,
                    financialYearId,
                    request,
                )

                if (response.status.isSuccess()) {
                    // Only 200 saves the file; other 2xx codes, such as 204 with no body, are
                    // reported as an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile(
                            "trial-balance",
                            "pdf",
                            "documents",
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // A body with no content type cannot be read as ErrorResponse, so it is
                        // not parsed.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate rather than become an error state; on the
                        // JVM, the coroutines CancellationException is this same
                        // java.util.concurrent type.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // The same rule applies to the outer catch, which also sees failures from
                // saveFile.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        // Thrown when a body cannot be converted to the requested type.
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)

}
