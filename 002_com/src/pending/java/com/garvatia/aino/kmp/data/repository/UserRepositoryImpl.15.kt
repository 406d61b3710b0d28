package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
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
    private val userApiService: UserApiService,
) : UserRepository {
    private companion object

    // Sends the change request and emits a loading state followed by the result.
    override fun changeInformation(changeInformationRequest: ChangeInformationRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            val response = try {
                val response = userApiService.changeInformation(changeInformationRequest)
                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx status, such as 201 or 204, is
                    // reported as an unknown error.
                    when(response.status) {
                        HttpStatusCode.OK -> State.Success(statusCode = response.status)
                        else -> State.Error(throwable = unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // A failed response without a content type has no body to parse, so it
                        // maps straight to an unknown error.
                        if (response.contentType() == null) {
                            State.Error(throwable = unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(throwable = errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // A body that fails to parse as ErrorResponse falls back to an unknown
                        // error, but cancellation is still rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(throwable = unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation is rethrown so the collector's cancellation propagates instead of
                // being emitted as an error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // IOException maps to a network failure and NoTransformationFoundException to
                // invalid data.
                when (ex2) {
                    is IOException -> State.Error(throwable = ErrorResponse(statusResponse = StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(throwable = ErrorResponse(statusResponse = StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(throwable = unknownError.toThrowable())
                }
            }
            // Emitted outside the try so exceptions from downstream collectors are not caught and
            // turned into error states.
            emit(response)
        }.flowOn(DIO)

}
