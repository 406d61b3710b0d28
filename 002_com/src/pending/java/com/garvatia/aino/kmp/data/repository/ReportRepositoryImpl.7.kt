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

    // Emits a loading state, then either the saved ledger PDF or an error state.
    override fun ledgerReportPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>> =
        flow {

            emit(State.Loading)
            // Exactly one result follows the loading state unless the flow is cancelled.
            emit(
                try {
                    val response = businessApiService.getLedgerReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 leads to saving the file. Any other 2xx status, such as 204,
                        // becomes an unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            response.saveFile("ledger", "pdf", "documents")
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // If the error body cannot be read, this catch maps it to an unknown
                        // error. It never reaches the outer network or invalid-data mapping.
                        try {
                            println("response: ${response}")
                            // A response without a content type cannot be decoded into
                            // ErrorResponse, so a generic error is used.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val errorResponse = response.call.body<ErrorResponse>()
                                State.Error(errorResponse.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation is rethrown so the collector's coroutine actually stops
                            // instead of receiving an error state.
                            if (ex is CancellationException) {
                                throw ex
                            }
                            println("ex1: ${ex}")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown here too, because this catch also wraps the request
                    // and the file save.
                    if (ex is CancellationException) {
                        throw ex
                    }
                    println("ex2: ${ex}")
                    // Network failures and undecodable successful responses get specific statuses.
                    // Everything else is unknown.
                    when (ex) {
                        is IOException -> State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )

                        is NoTransformationFoundException ->
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.ReceivedDataNotValid
                                ).toThrowable()
                            )

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )

        }.flowOn(DIO)

}
