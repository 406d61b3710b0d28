package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AddBusinessRequest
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

    private companion object

    // Sends the add-business request and emits a loading state followed by the result, on the DIO dispatcher.
    override fun addBusiness(
        image: ByteArray?,
        addBusinessRequest: AddBusinessRequest
    ): Flow<State<String>> = flow {
        emit(State.Loading)
        val result = try {
            val response = userApiService.addBusiness(image, addBusinessRequest)
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx, such as 201 or 204, is reported as an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(null, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body is not read as ErrorResponse, so it falls
                    // back to the unknown error.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so a cancelled collector stops the flow instead of
            // receiving an error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Exactly one terminal state follows Loading.
        emit(result)
    }.flowOn(DIO)
}
