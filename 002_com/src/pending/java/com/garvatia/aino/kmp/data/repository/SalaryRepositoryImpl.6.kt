package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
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

    // Emits a loading state, calls the API and maps the response or any failure
    // to a state, then runs on the IO dispatcher.
    override fun editSalary(operationSalaryRequest: OperationSalaryRequest): Flow<State<IdResponse>> = flow {
        emit(State.Loading)
        val state: State<IdResponse> = try {
            val response = businessApiService.editSalary(
                businessId,
                financialYearId,
                operationSalaryRequest
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // Only 200 counts as success; any other 2xx status, such as 201 or 204,
                    // becomes an unknown error.
                    HttpStatusCode.OK -> State.Success(response.body<IdResponse>(), response.status)
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                // A failure while reading the error body is caught here, so it becomes an unknown
                // error rather than being mapped as a network or invalid-data failure below.
                try {
                    println("response: $response")
                    // Without a content type there is no error body to parse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so the collector's coroutine stops instead of receiving an
            // error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // NoTransformationFoundException arises when a success body cannot be read as
            // IdResponse.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Every collection emits exactly two states, Loading and then one result.
        emit(state)
    }.flowOn(DIO)


}
