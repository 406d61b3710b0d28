package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SalaryRepository {

    // Emits a loading state, requests the print data, saves the returned file or maps
    // the failure to an error state, and runs the whole flow on the DIO dispatcher.
    override fun salaryListPrint(salaryListPrintRequest: SalaryListPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            val result = try {
                val response = businessApiService.getSalaryPrintData(
                    businessId,
                    financialYearId,
                    salaryListPrintRequest
                )
                if (response.status.isSuccess()) {
                    // Only 200 saves the file; any other 2xx status, such as 204, becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK ->
                            response.saveFile(
                                name = "salary",
                                type = "pdf",
                                dirName = "documents"
                            )

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type there is no error body to decode, so an unknown
                        // error is reported directly.
                        when (response.contentType()) {
                            null -> State.Error(unknownError.toThrowable())
                            else -> {
                                // A failure to decode this body is caught below and also becomes
                                // an unknown error, not ReceivedDataNotValid.
                                val errorResponse: ErrorResponse = response.body()
                                State.Error(errorResponse.toThrowable())
                            }
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so the collecting coroutine stops instead of
                        // receiving an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Same rule as the inner handler: cancellation must propagate.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException maps to a network error and a failed body conversion to invalid
                // data; anything else is unknown.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Collectors always see Loading first, then exactly one terminal state.
            emit(result)
        }.flowOn(DIO)
}
