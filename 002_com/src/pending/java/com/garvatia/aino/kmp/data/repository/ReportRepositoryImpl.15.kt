package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CapitalStatementReportPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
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

/**
 * Repository scoped to one business and financial year; both ids go into every report request.
 */
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {

    /**
     * Fetches the capital statement report and saves it as a PDF; failures are
     * turned into error states.
     */
    override fun capitalStatementReportPrint(request: CapitalStatementReportPrintRequest): Flow<State<FileResult>> {
        return flow {
            // The flow always emits Loading first, then exactly one result.
            emit(State.Loading)
            val result: State<FileResult> = try {
                val response =
                    businessApiService.getCapitalStatementReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    )

                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Only 200 saves the file; any other 2xx status, such as 204, becomes an
                        // unknown error.
                        HttpStatusCode.OK -> {
                            response.saveFile("capital-statement", "pdf", "documents")
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // Parse failures here become an unknown error rather than the outer exception
                    // mapping.
                    try {
                        println("response: $response")
                        // The error body is decoded only when the response declares a content
                        // type.
                        if (response.contentType() != null) {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrowing lets coroutine cancellation stop the flow instead of being
                        // reported as an error.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Connection failures and undecodable bodies get their own statuses; everything
                // else is unknown.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }

            // flowOn runs the request and file save on DIO, while collectors still receive on
            // their own context.
            emit(result)
        }.flowOn(DIO)
    }

}
