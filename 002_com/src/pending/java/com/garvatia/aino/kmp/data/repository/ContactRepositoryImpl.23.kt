package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ContactRepositoryImpl(
    private val businessId:Long,
    private val financialYearId:Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    // Emits loading, calls the business API and maps the response or any failure to a State.
    override fun showContacts(request: ContactMultiIdRequest): Flow<State<Unit>> = flow {

        emit(State.Loading)

        val stateN = try {
            val response =
                businessApiService.showContacts(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, is reported as an
                // unknown error.
                when (response.status) {

                    HttpStatusCode.OK -> {
                        State.Success(
                            data = Unit,
                            statusCode = response.status
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                println("response: $response")
                // Error responses
                if (response.contentType() != null) {
                    // The error body is parsed in its own try so a body that fails to parse yields
                    // the generic error, not the outer catch's mapping.
                    try {
                        val errorResponse:ErrorResponse = response.body()
                        State.Error(
                            error = errorResponse.toThrowable()
                        )
                    } catch (ex: Throwable) {
                        // Same cancellation rule as the outer catch.
                        if (ex is CancellationException) throw ex
                        // If deserialization fails, provide a generic error
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                } else
                    State.Error(unknownError.toThrowable())
            }

        } catch (ex: Throwable) {
            // Rethrow cancellation so the collector's cancellation propagates instead of becoming
            // an error state; kotlinx's CancellationException is this JVM type.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Generic Error
            when (ex) {
                is IOException -> {
                    // Transport failures such as a dropped connection map to a network error.
                    State.Error(error = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    State.Error(error = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    State.Error(error = unknownError.toThrowable())
                }
            }
        }

        // Exactly one result follows the loading state, and both are emitted on DIO.
        emit(stateN)
    }.flowOn(DIO)

}
