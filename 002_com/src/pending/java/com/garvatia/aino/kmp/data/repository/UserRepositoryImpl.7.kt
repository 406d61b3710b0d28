package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StateKt.toThrowable
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.ResponseKt.unknownError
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

// Implements UserRepository on top of UserApiService.
class UserRepositoryImpl(private val userApiService: UserApiService) : UserRepository {

    // Emits a loading state and then the outcome of the delete request.
    override fun deleteBusiness(deleteBusinessRequest: DeleteBusinessRequest): Flow<State<String?>> {
        return flow {
            emit(State.Loading)
            val state: State<String?> = try {
                val response = userApiService.deleteBusiness(deleteBusinessRequest)
                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx, such as 204, ends as an unknown
                    // error.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(data = null, code = response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type the body is not decoded as ErrorResponse.
                        if (response.contentType() != null) {
                            val statusResponseBody: ErrorResponse = response.body()
                            State.Error(statusResponseBody.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Rethrow cancellation so a cancelled collector stops the flow instead of
                        // receiving an Error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")

                // IOException means a connection failure; NoTransformationFoundException means the
                // body could not be converted.
                val statusResponseBody =
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }

                State.Error(statusResponseBody.toThrowable())
            }
            // Exactly one terminal state always follows Loading.
            emit(state)
        }.flowOn(DIO)
    }

}
