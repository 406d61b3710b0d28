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
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Loads the operation data for one salary and emits loading, then the outcome.
 */
class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SalaryRepository {
    override fun getSalaryOperationData(salaryId: Long): Flow<State<OperationSalaryRequest>> =
        flow {
            emit(State.Loading)
            val state: State<OperationSalaryRequest> = try {
                val response: HttpResponse = businessApiService.getSalaryOperationData(
                    businessId,
                    financialYearId,
                    SalaryIdRequest(salaryId),
                )
                if (response.status.isSuccess()) {
                    // Only 200 has a body decoded as the payload; any other 2xx status becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(response.body<OperationSalaryRequest>(), response.status)
                        HttpStatusCode.NotFound -> State.Empty
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Failed response: try to read the server's error body
                    try {
                        println("response: $response")
                        // With no content type there is no error body to decode, so a generic
                        // error is used.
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
                // Cancellation is rethrown so a cancelled collector stops the flow instead of
                // getting an Error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException means the request could not complete; NoTransformationFoundException
                // means the body could not be decoded.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // The result is emitted once, outside the try, so exceptions thrown by the collector
            // are not caught and turned into an Error state.
            emit(state)
        }.flowOn(DIO)
}
