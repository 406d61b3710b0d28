package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.getDIO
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

// changeMobileNumber emits loading, calls the API and maps the result
// or any failure into a State.
@StabilityInferred(parameters = 0)
class UserRepositoryImpl(private val userApiService: UserApiService) : UserRepository {
    private companion object {

    }

    override fun changeMobileNumber(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>> {
        return flow<State<ApiTokenResponse>> {
            // Loading is always emitted first, before the request starts.
            emit(State.Loading)

            emit(
                try {
                    val response = userApiService.changeMobileNumber(phoneRequest)
                    if (response.status.isSuccess()) {
                        // Only 200 counts as success; any other 2xx status, such as 204, becomes
                        // an unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            State.Success<ApiTokenResponse>(response.body<ApiTokenResponse>(),response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Failures while reading the error body are caught here, so they map to an
                        // unknown error rather than reaching the outer mapping below.
                        try {
                            println("response: ${response}")
                            // Without a content type the body is not decoded as ErrorResponse.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data: ErrorResponse = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation must propagate here too, not become an unknown error.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrow cancellation so a cancelled collector stops the flow instead of
                    // receiving an Error state.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    when (ex) {
                        is IOException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.NetworkConnectionFiled
                                ).toThrowable()
                            )
                        }
                        is NoTransformationFoundException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.ReceivedDataNotValid
                                ).toThrowable()
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(getDIO())
    }

}
