package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.SubscriptionOrderResponse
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

    private companion object

    // Emits loading, then the subscription result or an error.
    override fun addSubscription(
        businessId: Long,
        addSubscribeRequest: AddSubscriptionRequest
    ): Flow<State<SubscriptionOrderResponse>> = flow {
        // Because of flowOn, this block runs on DIO, while collectors receive values in their own
        // context.
        emit(State.Loading)

        val stateResult: State<SubscriptionOrderResponse> = try {
            val response = userApiService.addSubscription(businessId, addSubscribeRequest)

            if (response.status.isSuccess()) {
                // Only 200 has its body parsed; any other 2xx status, such as 204, becomes an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val jsonTreeMap: SubscriptionOrderResponse = response.body()
                        State.Success(jsonTreeMap, response.status)
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be read as ErrorResponse, so a
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse: ErrorResponse = response.body()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrowing cancellation stops a cancelled collector from being reported as
                    // an error state; the outer handler does the same.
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

        emit(stateResult)
    }.flowOn(
        DIO
    )
}
