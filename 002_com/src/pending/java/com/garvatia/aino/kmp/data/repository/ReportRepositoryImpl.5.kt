package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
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
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    /**
     * Requests the trial balance transactions print data, saves the returned
     * PDF or maps the failure to an error state, and runs on the DIO dispatcher.
     */
    override fun trialBalanceTransactionsPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>> =
        flow {
            // Collectors always see Loading first, then exactly one result state.
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getTrialBalanceTransactionsPrintData(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    // Only 200 saves the file; any other 2xx status, such as 204, yields the
                    // unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile("account-transactions", "pdf", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Any failure while reading the error body is caught here, so it becomes the
                    // unknown error rather than reaching the outer mapping.
                    try {
                        println("response: $response")
                        // The body is decoded as ErrorResponse only when the response declares a
                        // content type.
                        if (response.contentType() != null) {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        println("ex1: $e")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (e: Throwable) {
                // Rethrown so that coroutine cancellation stops the flow instead of being reported
                // as an error state; the inner catch does the same.
                if (e is CancellationException) throw e
                println("ex2: $e")
                // Connection failures and undecodable responses get their own statuses; everything
                // else is the unknown error.
                when (e) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

}
