package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.SubscriptionTransferTargetsRequest
import com.garvatia.aino.data.model.SubscriptionTransferTargetsResponse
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
): UserRepository {

    private companion object

    /**
     * Emits exactly two values: Loading, then one terminal Success or Error. Failures become
     * Error, so collectors never see an exception unless the flow is cancelled.
     */
    override fun getSubscriptionTransferTargets(sourceBusinessId: Long): Flow<State<SubscriptionTransferTargetsResponse>> {
        // flowOn moves the request and parsing onto DIO, while the collector keeps its own
        // context.
        return flow {
            emit(State.Loading)
            emit(
                try {
                    val response = userApiService.getSubscriptionTransferTargets(
                        SubscriptionTransferTargetsRequest(sourceBusinessId = sourceBusinessId),
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 counts as success. Other 2xx statuses, such as 204, become an
                        // unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(response.body<SubscriptionTransferTargetsResponse>(), response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Failed responses carry an ErrorResponse body when a content type is set
                        try {
                            println("response: $response")
                            // Without a content type the body is not parsed, so a generic error is
                            // returned.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val exceptionResponse = response.body<ErrorResponse>()
                                State.Error(exceptionResponse.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Rethrown so that cancelling the collector stops the flow instead of
                            // being reported as an Error.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException means the network failed. NoTransformationFoundException means
                    // the body could not be converted to the expected type.
                    when (ex) {
                        is IOException -> State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled,
                            ).toThrowable(),
                        )
                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid,
                            ).toThrowable(),
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }
}
