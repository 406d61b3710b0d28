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
    private companion object

    /**
     * Always emits Loading, then exactly one Success or Error; failures become states, never
     * exceptions.
     */
    override fun userBackup(businessId: Long): Flow<State<String>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = userApiService.userBackup(businessId)
                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx, such as 204, becomes an unknown
                    // error.
                    if (response.status == HttpStatusCode.OK) State.Success(status = response.status) else {
                        State.Error(unknownError.toThrowable())
                    }

                } else {
                    println("response: ${response}")
                    // Without a content type the body cannot be parsed as ErrorResponse, so report
                    // a generic error.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        } catch (ex1: Throwable) {
                            // Rethrow cancellation so the collector's cancellation propagates
                            // instead of being reported as an Error state.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: ${ex1}")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Same rule as the inner catch: cancellation must escape and must not be mapped to
                // a State.
                if (ex2 is CancellationException) throw ex2
                println("ex2: ${ex2}")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)
}
