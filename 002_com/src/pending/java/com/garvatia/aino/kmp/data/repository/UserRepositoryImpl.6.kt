package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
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

class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {

    // Emits a loading state, calls the API and maps the outcome, including errors, to a State.
    override fun transferSubscription(request: TransferSubscriptionRequest): Flow<State<String>> {
        // The request and the mapping run on DIO because of flowOn, and the states are still
        // delivered in the collector's context.
        return flow {
            emit(State.Loading)
            val result: State<String> = try {
                val response = userApiService.transferSubscription(request)
                if (response.status.isSuccess()) {
                    // Only 200 counts as success. Other 2xx codes, such as 201 or 204, fall
                    // through to the unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        // No payload is carried; the caller gets only the status.
                        State.Success(null, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type there is no error body to decode into
                        // ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so the collecting coroutine stops instead of
                        // receiving an Error state. Any other failure while reading the error body
                        // becomes an unknown error.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation must propagate, not be reported as a failed transfer.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(result)
        }.flowOn(DIO)
    }

    private companion object {
    }

}
