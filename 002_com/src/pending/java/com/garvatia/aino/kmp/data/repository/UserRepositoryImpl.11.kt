package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CurrentSessionStatusResponse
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

    /**
     * Emits a loading state, fetches the session status and emits the result
     * or a mapped error, running on the IO dispatcher.
     */
        override fun getCurrentSessionStatus(): Flow<State<CurrentSessionStatusResponse>> {
        return flow {
            emit(State.Loading)
            val result = try {
                val response = userApiService.getCurrentSessionStatus()
                if (response.status.isSuccess()) {
                    // Only a 200 body is decoded; any other 2xx status, such as 204, ends as the
                    // unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        val body = response.body<CurrentSessionStatusResponse>()
                        State.Success(body, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Decoding the error body fails separately here, so a bad error payload
                    // becomes the unknown error instead of reaching the outer mapping.
                    try {
                        println("response: ${response}")
                        val contentType = response.contentType()
                        // With no content type, no ErrorResponse is decoded.
                        if (contentType == null){
                            State.Error(unknownError.toThrowable())
                        }else{
                            val body = response.body<ErrorResponse>()
                            State.Error(body.toThrowable())
                        }
                    } catch (ex2: Throwable) {
                        // Cancellation is rethrown so the flow stops instead of emitting an error
                        // state.
                        if (ex2 is CancellationException) throw ex2
                        println("ex1: $ex2")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Network I/O failures and bodies that cannot be converted get their own statuses;
                // everything else is the unknown error.
                when(ex){
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Exactly one result follows the loading state.
            emit(result)
        }.flowOn(DIO)
    }
}
