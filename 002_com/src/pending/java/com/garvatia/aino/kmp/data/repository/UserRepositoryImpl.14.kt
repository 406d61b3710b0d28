package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ChangePasswordRequest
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
    private val userApiService : UserApiService,
) : UserRepository {

    // Emits loading, then the result state of the password change request.
    override fun changePassword(changePasswordRequest: ChangePasswordRequest): Flow<State<String>>  = flow {
        emit(State.Loading)
        val status = try {
            val res = userApiService.changePassword(changePasswordRequest)
            if (res.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx code, such as 204, is reported as an
                // unknown error.
                if (res.status == HttpStatusCode.OK) {
                    State.Success<String>(null, res.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $res")
                    // Without a content type the body cannot be decoded as ErrorResponse, so a
                    // generic error is used.
                    if (res.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = res.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrow cancellation so a cancelled collector stops the flow instead of
                    // receiving an Error state; the same applies at the outer catch.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2 : Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException means the network failed, and NoTransformationFoundException means the
            // body could not be converted.
            when (ex2) {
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
        // Exactly one result state follows Loading; the request runs on DIO because of flowOn.
        emit(status)
    }.flowOn(DIO)

    private companion object {

    }
}
