package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SessionIdRequest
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

class UserRepositoryImpl(private val userApiService: UserApiService) : UserRepository {

    private companion object

    /**
     * Emits Loading first, then exactly one Success or Error.
     */
    override fun signOutOtherSession(sessionIdRequest: SessionIdRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        val state = try {
            val res = userApiService.signOutOtherSession(sessionIdRequest)
            if (res.status.isSuccess())
                // Only 200 counts as success; any other 2xx status, such as 204, becomes an
                // unknown error.
                if (res.status == HttpStatusCode.OK) State.Success(
                    null, res.status
                ) else State.Error(unknownError.toThrowable())
            else try {
                println("response: ${res}")
                // The body is read as ErrorResponse only when the response declares a content
                // type; if that read fails, the catch below yields an unknown error.
                State.Error(
                    if (res.contentType() == null) unknownError.toThrowable() else
                        res.body<ErrorResponse>().toThrowable()
                )
            } catch (ex1: Throwable) {
                // Rethrown so coroutine cancellation propagates instead of being turned into an
                // Error state.
                if (ex1 is CancellationException) throw ex1
                println("ex1: $ex1")
                State.Error(unknownError.toThrowable())
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // I/O failures map to a connection error and unreadable bodies to invalid data.
            State.Error(
                when (ex2) {
                    is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    else -> unknownError.toThrowable()
                }
            )
        }
        emit(state)
    }.flowOn(DIO)

}
