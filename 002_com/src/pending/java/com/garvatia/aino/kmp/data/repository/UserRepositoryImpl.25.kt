package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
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

internal class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {
    private companion object

    // Emits a loading state and then the outcome of the API call,
    // mapped to a success or an error state.
    override fun addMembership(
        businessId: Long,
        addMembershipRequest: AddMembershipRequest,
        financialYearId: Long?,
    ): Flow<State<IdResponse>> {
        return flow {
            var responseState: State<IdResponse>
            emit(State.Loading)
            try {
                val response = userApiService.addMembership(
                    businessId = businessId,
                    addMembershipRequest = addMembershipRequest,
                    financialYearId = financialYearId,
                )
                responseState = if (response.status.isSuccess()) {
                    // Only 200 counts as success, so a 201 or 204 still becomes an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val result = response.body<IdResponse>()
                            State.Success(data = result, httpStatusCode = response.status)
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    when (response.status) {
                        HttpStatusCode.NotFound -> State.Error(
                            ErrorResponse(statusResponse = StatusResponse.MembershipPhoneNotFound)
                                .toThrowable()
                        )

                        else -> {
                            // A failure while reading the error body is caught here, so it becomes
                            // an unknown error rather than reaching the outer catch.
                            try {
                                println("response: $response")
                                // Without a content type, the body is not parsed as ErrorResponse.
                                if (response.contentType() == null) {
                                    State.Error(unknownError.toThrowable())
                                } else {
                                    val errorResponse = response.body<ErrorResponse>()
                                    State.Error(errorResponse.toThrowable())
                                }
                            } catch (e: Throwable) {
                                if (e is CancellationException) throw e
                                println("ex1: $e")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancelled collector stops the flow instead of
                // getting an error state.
                if (e is CancellationException) throw e
                println("ex2: $e")
                // IOException means the request failed in transit. NoTransformationFoundException
                // means the success body could not be read as IdResponse.
                responseState = when (e) {
                    is IOException -> State.Error(ErrorResponse(statusResponse = StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(statusResponse = StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitting outside the try keeps exceptions thrown downstream from being caught and
            // turned into an error state. Every path emits exactly one state after Loading.
            emit(responseState)
        }.flowOn(DIO)
    }
}
