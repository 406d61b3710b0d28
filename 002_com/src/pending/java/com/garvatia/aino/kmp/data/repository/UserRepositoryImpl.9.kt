package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BusinessIdRequest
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class UserRepositoryImpl(
    private val userApiService: UserApiService,
) : UserRepository {

    private companion object

    /**
     * Emits a loading state, then a single state mapped from the server's answer:
     * success for HTTP 200, the server's error body for failures, or a network or
     * parsing error when the call itself fails.
     */
    override fun acceptInviteBusiness(
        businessIdRequest: BusinessIdRequest,
    ): Flow<State<String>> = flow {
        emit(State.Loading)
        val state: State<String> = try {
            val result = userApiService.acceptInviteBusiness(businessIdRequest)
            if (result.status.isSuccess()) {
                if (result.status == HttpStatusCode.OK) {
                    State.Success(null, result.status)
                } else {
                    // Other 2xx codes, such as 204, are treated as failures; only 200 counts as
                    // success.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $result")
                    // Without a content type there is no error body to parse, so the generic error
                    // is used.
                    if (result.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val body: ErrorResponse = result.body()
                        State.Error(body.toThrowable())
                    }
                } catch (ex1: CancellationException) {
                    // Rethrown so coroutine cancellation stops the flow instead of being reported
                    // as an error state.
                    throw ex1
                } catch (ex1: Throwable) {
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: CancellationException) {
            // Must stay ahead of the Throwable catch, or cancellation would become an emitted
            // error.
            throw ex2
        } catch (ex2: IOException) {
            println("ex2: $ex2")
            State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
        } catch (ex2: NoTransformationFoundException) {
            println("ex2: $ex2")
            State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
        } catch (ex2: Throwable) {
            println("ex2: $ex2")
            State.Error(unknownError.toThrowable())
        }
        // Always exactly one state after Loading, whichever branch produced it.
        emit(state)
    }.flowOn(DIO)
}
