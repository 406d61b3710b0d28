package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.getUnknownError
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
 * Every request is sent for the business and financial year given here.
 */
class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    // Emits Loading, then the result of pinning the contact.
    override fun pinContact(
        request: ContactIdRequest
    ): Flow<State<Unit>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.pinContact(
                    businessId,
                    financialYearId,
                    request
                )
                when {
                    response.status.isSuccess() -> {

                        // Only 200 counts as success; any other 2xx code, such as 201 or 204, is
                        // reported as an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                State.Success(Unit, response.status)
                            }

                            else -> {
                                State.Error(getUnknownError().toThrowable())
                            }
                        }
                    }

                    else -> {
                        try {
                            println("response: $response")
                            // Without a content type the body cannot be read as an ErrorResponse,
                            // so a generic error is used instead.
                            if (response.contentType() == null) {
                                State.Error(getUnknownError().toThrowable())
                            } else {
                                val data: ErrorResponse = response.body()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) {
                                throw ex
                            }
                            println("ex1: $ex")
                            State.Error(getUnknownError().toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so that cancelling the collector stops the flow rather
                // than emitting an Error state.
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                // I/O failures and unreadable bodies each map to their own status; anything else
                // becomes an unknown error.
                when (ex) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(getUnknownError().toThrowable())
                    }
                }
            }
            // Emitted outside the try, so a failure thrown by the collector is not caught and
            // turned into an Error state.
            emit(state)
        }.flowOn(DIO)
    }

}
