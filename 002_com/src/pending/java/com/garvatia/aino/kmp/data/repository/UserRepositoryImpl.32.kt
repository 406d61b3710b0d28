package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.MarketPaymentRequest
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

// verifyMarketPayment runs the payment check on the API and emits the
// resulting state as a flow on the IO dispatcher.
class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {
    private companion object

    /**
     * The flow is cold, so each collection sends a new request on DIO.
     */
    override fun verifyMarketPayment(
        gateway: Gateway,
        marketPaymentRequest: MarketPaymentRequest
    ): Flow<State<String>> =
        flow {
            emit(State.Loading)
            // The state is built first and emitted once, outside the error handling.
            emit(
                try {
                    val response =
                        userApiService.verifyMarketPayment(
                            gateway = gateway,
                            marketPaymentRequest = marketPaymentRequest
                        )
                    when {
                        response.status.isSuccess() -> {
                            // Only 200 counts as success. Other 2xx codes such as 201 or 204
                            // become an unknown error.
                            when (response.status) {
                                HttpStatusCode.OK -> {
                                    // Success carries no data, only the status.
                                    State.Success<String>(null, response.status)
                                }
                                else -> {
                                    State.Error(unknownError.toThrowable())
                                }
                            }
                        }
                        else -> {
                            println("response: $response")
                            try {
                                // With no content type the body is not parsed as ErrorResponse.
                                when (response.contentType()) {
                                    null -> State.Error(unknownError.toThrowable())
                                    else -> {
                                        // A body that fails to parse is caught just below and
                                        // becomes an unknown error, so it never reaches the outer
                                        // NoTransformationFoundException branch.
                                        val data = response.body<ErrorResponse>()
                                        State.Error(data.toThrowable())
                                    }
                                }
                            } catch (ex1: Throwable) {
                                // Rethrown so cancelling the collector ends the flow instead of
                                // being reported as an error state. On the JVM, kotlinx's
                                // CancellationException is this same class.
                                if (ex1 is CancellationException) {
                                    throw ex1
                                }
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    // Rethrown for the same reason, so a cancelled request emits nothing after
                    // Loading.
                    if (ex2 is CancellationException) {
                        throw ex2
                    }
                    println("ex2: $ex2")
                    // IOException maps to a connection failure, and a 2xx body that cannot be
                    // converted maps to invalid data.
                    when (ex2) {
                        is IOException -> {
                            State.Error(
                                ErrorResponse(status = StatusResponse.NetworkConnectionFiled)
                                    .toThrowable()
                            )
                        }
                        is NoTransformationFoundException -> {
                            State.Error(
                                ErrorResponse(status = StatusResponse.ReceivedDataNotValid)
                                    .toThrowable()
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
}
