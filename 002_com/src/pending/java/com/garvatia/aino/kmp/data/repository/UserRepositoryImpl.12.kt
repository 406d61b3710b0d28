package com.garvatia.aino.kmp.data.repository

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
    private val userApiService: UserApiService
) : UserRepository {

    /**
     * Emits a loading state, calls the sign-out API and maps the outcome to a state.
     */
    override fun signOutSession(): Flow<State<String>> = flow {
        // Loading is always the first value. The work runs on DIO through flowOn.
        emit(State.Loading)
        emit(
            try {
                val response = userApiService.signOutSession()
                if (response.status.isSuccess()) {
                    // Any 2xx status other than 200 OK (for example 204) is reported as an error,
                    // not as success.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(data = null, status = response.status)
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // Failures while reading the error body stay here and become the unknown
                    // error, so they never reach the outer mapping.
                    try {
                        println("response: $response")
                        // With no content type, there is no body to decode as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: CancellationException) {
                        // Rethrown so coroutine cancellation ends the flow instead of being
                        // emitted as an error state.
                        throw ex1
                    } catch (ex1: Throwable) {
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: CancellationException) {
                throw ex2
            } catch (ex: Throwable) {
                println("ex2: $ex")
                // I/O failures count as a network failure, and an undecodable body counts as
                // invalid data.
                when (ex) {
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
        )
    }.flowOn(DIO)
}
