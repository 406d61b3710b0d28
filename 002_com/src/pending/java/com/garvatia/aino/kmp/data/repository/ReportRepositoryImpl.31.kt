package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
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

    override fun balanceSheetReportPrint(request: BalanceSheetReportPrintRequest): Flow<State<FileResult>> =
        flow {
            // The collector gets Loading first, then exactly one result state.
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getBalanceSheetReportPrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
                if (response.status.isSuccess()) {
                    // Only 200 writes the file; any other 2xx status, such as 204, becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> response.saveFile(
                            "balance-sheet",
                            "pdf",
                            "documents"
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    try {
                        // Without a content type the body is not parsed as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // A failure to parse the error body is caught just below, so it gives
                            // an unknown error, never ReceivedDataNotValid.
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Coroutine cancellation is rethrown so the collector is cancelled and no
                        // Error state is emitted.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown for the same reason: a cancelled request must end the flow, not become
                // an Error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

}
