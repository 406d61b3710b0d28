package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.JournalReportPrintRequest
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


    override fun journalReportPrint(request: JournalReportPrintRequest): Flow<State<FileResult>> =
        flow {
            // Collectors always get Loading first, then exactly one final state.
            emit(State.Loading)
            val state = try {
                val response =
                    businessApiService.getJournalReportPrintData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only 200 saves the file; any other 2xx status, such as 204 with no body,
                    // ends as an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                "journal",
                                "pdf",
                                "documents"
                            )
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    when (response.contentType()) {
                        // With no content type the body is not read as an ErrorResponse.
                        null -> {


                            State.Error(unknownError.toThrowable())
                        }

                        else -> {
                            try {


                                // If the error body cannot be parsed, the fallback below yields an
                                // unknown error.
                                val error = response.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            } catch (ex1: Throwable) {
                                // Rethrown for the same reason as the outer catch, since this
                                // inner catch would otherwise swallow cancellation.
                                if (ex1 is CancellationException) throw ex1

                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation is rethrown so the collecting coroutine stops, instead of being
                // reported as an unknown error state.
                if (ex2 is CancellationException) throw ex2

                println("ex2: $ex2")
                when (ex2) {


                    is IOException -> {


                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {


                        // Ktor throws this when the body cannot be converted to the requested
                        // type.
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
