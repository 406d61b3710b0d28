package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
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

/**
 * Every call is scoped to the given business and financial year ids.
 */
class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    // Emits Loading, then the mapped result of the unpin call; runs on the IO dispatcher.
    override fun unpinContact(
        request: ContactIdRequest
    ): Flow<State<Unit>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.unpinContact(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    val result = when(response.status) {
                        // Only 200 counts as success, so another 2xx status such as 204 is
                        // reported as an unknown error.
                        HttpStatusCode.OK -> State.Success(data = Unit, statusCode = response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                    result
                } else {
                    try {
                        println("response: $response")
                        val result = when (response.contentType()) {
                            // Without a content type the body is not parsed into ErrorResponse.
                            null -> {
                                State.Error(unknownError.toThrowable())
                            }

                            else -> {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        }
                        result
                    } catch (ex: Throwable) {
                        // Rethrow cancellation so the collecting coroutine stops instead of
                        // receiving an Error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation must propagate here as well; every other failure becomes an Error
                // state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(statusResponse = StatusResponse.NetworkConnectionFiled)
                                .toThrowable()
                        )
                    }
                    is NoTransformationFoundException -> {
                        // Handle content-type mismatch
                        State.Error(
                            ErrorResponse(statusResponse = StatusResponse.ReceivedDataNotValid)
                                .toThrowable()
                        )
                    }
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }

            // Exactly one final state follows Loading.
            emit(state)
        }.flowOn(DIO)
    }
}
