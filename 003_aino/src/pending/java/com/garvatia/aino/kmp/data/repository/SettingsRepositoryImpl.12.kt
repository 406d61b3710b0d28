package com.garvatia.aino.kmp.data.repository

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

    /**
     * Emits Loading first, then exactly one Success or Error. The request runs on DIO.
     */
    override fun updateContactCashFlowDocuments(): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(try {
                val response = businessApiService
                    .updateContactCashFlowDocuments(
                        businessId, financialYearId
                    )
                if (response.status.isSuccess()) {
                    // Only 200 counts as success, and it carries no data. Any other 2xx status,
                    // such as 204, becomes an unknown error.
                    if (response.status == HttpStatusCode.OK) State.Success(
                        null, response.status
                    )
                    else State.Error(unknownError.toThrowable())
                } else {
                    println("response: $response")
                    // Without a content type the error body cannot be read as ErrorResponse, so a
                    // generic error is reported instead.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else runCatching { response.body<ErrorResponse>() }
                        .fold(
                            onSuccess = { data -> State.Error(data.toThrowable()) },
                            onFailure = { ex1 ->
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        )
                }
            } catch (ex2: Throwable) {
                // Cancellation is rethrown so that stopping the collector cancels the flow rather
                // than emitting an error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Connection failures and bodies that cannot be deserialized each map to their own
                // status. Everything else is unknown.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            })
    }.flowOn(DIO)
}
