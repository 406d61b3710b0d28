/*
 * Sends a group edit for the receiver's businessId and financialYearId and returns a cold flow
 * that emits Loading and then one final State. HTTP statuses, error bodies and thrown exceptions
 * all become State values, so collectors see failures as emissions rather than exceptions;
 * coroutine cancellation is the only case that is rethrown.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun GroupRepositoryImpl.editGroupFlow(
    request: GroupOperationRequest
): Flow<State<IdResponse>> = flow {
    emit(State.Loading)
    val state = try {
        val httpResponse = businessApiService.editGroup(businessId, financialYearId, request)
        if (httpResponse.status.isSuccess()) {
            // Only 200 OK counts as success. Any other 2xx status, such as 204, falls to the else
            // branch and is reported as an unknown error.
            when (httpResponse.status) {
                HttpStatusCode.OK -> {
                    // The response body is never read here. The id comes from the request itself,
                    // and a null groupId yields 0L.
                    State.Success(IdResponse(request.groupId ?: 0L), httpResponse.status)
                }

                else -> {
                    val customError = unknownError
                    State.Error(customError.toThrowable())
                }
            }

        } else {
            try {
                println("response: $httpResponse")
                // If the response has no content type, the body is not decoded as ErrorResponse,
                // and a generic unknown error is returned instead.
                if (httpResponse.contentType() == null) {
                    State.Error(unknownError.toThrowable())
                } else {
                    State.Error(
                        httpResponse.body<ErrorResponse>().toThrowable()
                    )
                }
            } catch (throwable: Throwable) {
                // Cancellation is rethrown so the flow stops instead of emitting an error. Any
                // other failure while reading the error body becomes an unknown error.
                if (throwable is CancellationException) throw throwable
                println("ex1: $throwable")
                State.Error(unknownError.toThrowable())
            }
        }
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        println("ex2: $throwable")
        // Failures from the call itself are sorted into kinds: I/O problems map to a network
        // status, a body that cannot be converted maps to an invalid-data status, and anything
        // else is unknown.
        State.Error(
            when (throwable) {
                is IOException ->
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()

                is NoTransformationFoundException ->
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()

                else -> unknownError.toThrowable()
            }
        )
    }
    emit(state)
}
