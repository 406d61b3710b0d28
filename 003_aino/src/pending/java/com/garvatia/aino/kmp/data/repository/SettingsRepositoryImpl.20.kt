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
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    // Emits a loading state, fetches the logo from the API and emits the
    // resulting success or error state on the IO dispatcher.
    override fun getBusinessLogo(): Flow<State<ByteArray?>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getBusinessLogo(businessId, financialYearId)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(response.body<ByteArray>(), response.status)
                        }

                        // 204 means there is no logo, so this is a success with null data.
                        HttpStatusCode.NoContent -> {
                            State.Success(null, response.status)
                        }

                        else -> {
                            // Other 2xx codes, such as 202, carry no handled body and become an
                            // unknown error.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    println("response: $response")
                    // Without a content type there is no error body to decode.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // A malformed error body falls back to the unknown error.
                        try {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            // Rethrow cancellation so the collecting coroutine still stops;
                            // otherwise it would be turned into an Error state.
                            if (ex is CancellationException) {
                                throw ex
                            }
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (e: Throwable) {
                // Same as above: cancellation must propagate, not become an Error.
                if (e is CancellationException) {
                    throw e
                }
                println("ex2: $e")
                when (e) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // The flow always emits exactly two values, Loading then one Success or Error.
            emit(state)

        }.flowOn(DIO)
    }
}
