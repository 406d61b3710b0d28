package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.getUnknownError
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
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    // Emits a loading state, then the outcome of the request, on the DIO dispatcher.
    override fun getFinancialYearInformation(): Flow<State<FinancialYearInformationResponse>> = flow {
        emit(State.Loading)

        // Exactly one terminal state follows Loading; every failure is emitted as State.Error, not
        // thrown.
        emit(
            try {
                val response = businessApiService.getFinancialYearInformation(
                    businessId = businessId,
                    financialYearId = financialYearId
                )
                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx status, such as 204, becomes an
                    // unknown error and its body is never read.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<FinancialYearInformationResponse>()
                            State.Success(data = data, status = response.status)
                        }
                        else -> {
                            val errorResponse = getUnknownError()
                            State.Error(errorResponse.toThrowable())
                        }
                    }
                } else {
                    // Failures while reading an error body are caught here, so they become an
                    // unknown error rather than ReceivedDataNotValid.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be read as an ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) {
                            val errorResponse = getUnknownError()
                            State.Error(errorResponse.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrow cancellation so the collector's cancellation propagates instead
                        // of being turned into an Error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        val errorResponse = getUnknownError()
                        State.Error(errorResponse.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Same rule as the inner handler: cancellation must escape the flow.
                if (ex is CancellationException) throw ex

                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        val errorResponse = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        State.Error(errorResponse.toThrowable())
                    }
                    is NoTransformationFoundException -> {
                        // Raised when a body has no converter for its content type.
                        val errorResponse = ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        State.Error(errorResponse.toThrowable())
                    }
                    else -> {
                        val errorResponse = getUnknownError()
                        State.Error(errorResponse.toThrowable())
                    }
                }
            }
        )
    }.flowOn(DIO)
}
