package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.CloseFinancialYearResponse
import com.garvatia.aino.data.model.ErrorResponse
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

class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,

    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    // Calls the business API and turns the outcome into a stream of loading,
    // success and error states.
    override fun closeFinancialYear(request: CloseFinancialYearRequest): Flow<State<CloseFinancialYearResponse>> {
        return flow<State<CloseFinancialYearResponse>> {
            emit(State.Loading)

            val result = try {
                val response = businessApiService.closeFinancialYear(businessId, financialYearId, request)

                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Only 200 counts as success; any other 2xx status, such as 204, becomes
                        // an unknown error and its body is never read.
                        HttpStatusCode.OK -> {
                            State.Success(response.body<CloseFinancialYearResponse>(), response.status)
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorData: ErrorResponse = response.body()
                            State.Error(errorData.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // A failure while decoding the error body still yields an error state
                        // rather than escaping the flow.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrowing cancellation lets a cancelled collector stop the flow instead of
                // receiving an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }

            // Exactly one final state always follows Loading.
            emit(result)
        }.flowOn(DIO)
    }
}
