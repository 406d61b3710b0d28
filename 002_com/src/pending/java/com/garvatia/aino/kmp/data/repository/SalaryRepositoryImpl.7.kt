package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

// Reads salary data from the business API for the current business and financial year.
class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SalaryRepository {

    /**
     * The request and body decoding run on DIO through flowOn, not on the collector's dispatcher.
     */
    override fun getSalaryDetail(salaryId: Long): Flow<State<OperationSalaryRequest>> = flow {
        emit(State.Loading)
        val data = try {
            val response = businessApiService.getSalaryDetail(
                businessId = businessId,
                financialYearId = financialYearId,
                salaryId = SalaryIdRequest(salaryId)
            )
            if (response.status.isSuccess()) {
                // Only 200 is decoded as the salary detail. Other 2xx codes, such as 204, become
                // the unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data: OperationSalaryRequest = response.body()
                        State.Success(data = data, status = response.status)
                    }

                    HttpStatusCode.NotFound -> {
                        State.Empty
                    }

                    else -> {
                        State.Error(
                            ex = toThrowable(
                                errorResponse = unknownError
                            )
                        )
                    }
                }
            } else {
                // Failures while reading the error body fall back to the unknown error.
                try {
                    println("response: $response")
                    // Without a content type the body cannot be decoded into ErrorResponse, so the
                    // unknown error is used.
                    if (response.contentType() == null) {
                        State.Error(
                            ex = toThrowable(
                                errorResponse = unknownError
                            )
                        )
                    } else {
                        val error: ErrorResponse = response.body()
                        State.Error(
                            ex = toThrowable(
                                errorResponse = error
                            )
                        )
                    }
                } catch (ex: Throwable) {
                    // Rethrown for the same reason as the outer handler, so a cancelled read of
                    // the error body is not reported as an error.
                    if (ex is CancellationException) {
                        throw ex
                    }
                    println("ex1: $ex")
                    State.Error(
                        ex = toThrowable(
                            errorResponse = unknownError
                        )
                    )
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so that a cancelled collector stops the flow instead of
            // receiving an error state.
            if (ex is CancellationException) {
                throw ex
            }
            println("ex2: $ex")
            // I/O failures map to a network error, and a body that cannot be converted to the
            // expected type maps to invalid data.
            when (ex) {
                is IOException -> {
                    State.Error(
                        ex = toThrowable(
                            errorResponse = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled
                            )
                        )
                    )
                }

                is NoTransformationFoundException -> {
                    State.Error(
                        ex = toThrowable(
                            errorResponse = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid
                            )
                        )
                    )
                }

                else -> {
                    State.Error(
                        ex = toThrowable(
                            errorResponse = unknownError
                        )
                    )
                }
            }
        }
        // Exactly one result follows Loading. Failures other than cancellation arrive as
        // State.Error, not as exceptions.
        emit(data)
    }.flowOn(DIO)
}
