package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@Suppress("TooGenericExceptionCaught")
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    /**
     * The flow is cold, so each collection sends a new request, emits Loading, then exactly one
     * result.
     */
    override fun getFinancialInformation(): Flow<State<FinancialInformationResponse>> = flow {
        emit(value = State.Loading)
        val state: State<FinancialInformationResponse> = try {
            val response = businessApiService.getFinancialInformation(
                businessId = businessId,
                financialYearId = financialYearId
            )
            if (response.status.isSuccess()) {
                // Only 200 reads a body; any other 2xx status, such as 204, is reported as an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<FinancialInformationResponse>()
                    State.Success(data = data, status = response.status)
                } else {
                    State.Error(throwable = unknownError.toThrowable())
                }
            } else {
                // The inner catch turns a failure to read the error body into an unknown error, so
                // the outer mapping never reports it as network or invalid-data failure.
                try {
                    println("response: $response")
                    // Without a content type there is no error body to parse.
                    if (response.contentType() == null) {
                        State.Error(throwable = unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(throwable = error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation must propagate to the collector
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(throwable = unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // These exceptions come from the request or from parsing a 200 body.
            when (ex) {
                is IOException -> State.Error(throwable = ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(throwable = ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(throwable = unknownError.toThrowable())
            }
        }
        emit(value = state)
    }.flowOn(DIO)

}
