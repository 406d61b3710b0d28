package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SalaryMultiIdRequest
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

class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SalaryRepository {

    // Emits a loading state, calls the API and maps the response or any
    // failure into a single final State.
    override fun deleteSalary(salaryMultiIdRequest: SalaryMultiIdRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        val state: State<String> = try {
            val response = businessApiService.deleteSalary(
                businessId,
                financialYearId,
                salaryMultiIdRequest,
            )
            if (response.status.isSuccess()) {
                // Only 200 reads a body; any other 2xx status, such as 204, is reported as an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> State.Success(
                        response.body<String>(),
                        response.status
                    )

                    else -> State.Error(
                        unknownError.toThrowable()
                    )
                }
            } else {
                // Failures while reading the error body are caught here, so they become an unknown
                // error and never reach the outer IOException or NoTransformationFoundException
                // mapping.
                try {
                    println("response: $response")
                    // Without a content type there is no error body to parse.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else
                        State.Error(
                            response.body<ErrorResponse>().toThrowable()
                        )
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the collecting coroutine stops instead of
                    // receiving an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // NoTransformationFoundException here means the success body could not be read as a
            // String.
            when (ex) {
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
        // Exactly one final state always follows Loading.
        emit(state)
    }.flowOn(DIO)
}
