package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SalaryDetailsDataResponse
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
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
 * Provides the salary detail flow: it emits a loading state, fetches the salary
 * view details for the business and financial year, maps the response or failure
 * to a state, and emits that state on the IO dispatcher.
 */
class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SalaryRepository {

    override fun getSalaryViewDetail(salaryId: Long): Flow<State<SalaryDetailsDataResponse>> =
        flow {
            emit(State.Loading)
            // Every path yields exactly one state, so each collection sees Loading followed by one
            // result.
            emit(try {
                val response = businessApiService.getSalaryViewDetail(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = SalaryIdRequest(
                        id = salaryId
                    )
                )
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data: SalaryDetailsDataResponse = response.body()
                            State.Success(data, response.status)
                        }

                        HttpStatusCode.NotFound -> {
                            State.Empty
                        }

                        else -> {
                            // Any other 2xx status, such as 204, has no body to read and maps to
                            // the generic error.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // A failure while reading the error body is caught here, so it becomes the
                    // generic error and never reaches the outer mapping to ReceivedDataNotValid.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be read as an ErrorResponse, so
                        // the generic error is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorData: ErrorResponse =
                                response.body()
                            State.Error(errorData.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown so a cancelled collector stops instead of
                        // receiving an Error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        // Thrown when a 200 body cannot be converted to SalaryDetailsDataResponse.
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            })
        }.flowOn(DIO)


}
