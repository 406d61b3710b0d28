package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.contentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class UserRepositoryImpl(
    private val userApiService: UserApiService,
) : UserRepository {

    // Emits loading, then the result state of the leave-business request.
    override fun leaveBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>> = flow {
        emit(State.Loading)

        val state: State<String> = try {
            val response = userApiService.leaveBusiness(businessIdRequest)
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, is reported as an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        State.Success(
                            data = null,
                            statusCode = response.status
                        )
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be read as ErrorResponse, so the
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown so a cancelled collector stops the flow instead of
                    // receiving an error state.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> {
                    val errorResponse =
                        ErrorResponse(status = StatusResponse.NetworkConnectionFiled)
                    State.Error(errorResponse.toThrowable())
                }

                is NoTransformationFoundException -> {
                    val errorResponse =
                        ErrorResponse(status = StatusResponse.ReceivedDataNotValid)
                    State.Error(errorResponse.toThrowable())
                }

                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        }
        // Exactly one result state always follows Loading.
        emit(state)
    }.flowOn(DIO)

    private companion object

}
