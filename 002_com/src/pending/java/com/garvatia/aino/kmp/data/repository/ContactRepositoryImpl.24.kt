package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactMultiIdRequest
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

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Emits a loading state, then the result of hiding the given contacts,
     * mapping failures to error states.
     */
    override fun hideContacts(request: ContactMultiIdRequest): Flow<State<Unit>> = flow {
        emit(State.Loading)
        val state: State<Unit> = try {
            val response = businessApiService.hideContacts(
                businessId, financialYearId, request
            )
            if (response.status.isSuccess()) {
                // Only 200 counts as success. Any other 2xx, such as 204, becomes an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(Unit, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else
                try {
                    println("response: $response")
                    // Without a content type the body cannot be decoded as ErrorResponse, so a
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // If decoding fails here, the inner catch maps it to an unknown error.
                        val error: ErrorResponse = response.body()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrow cancellation so a cancelled collector stops the flow rather than
                    // receiving an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: ${ex}")
                    State.Error(unknownError.toThrowable())
                }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: ${ex}")
            // Connection failures and undecodable responses get their own statuses. Everything
            // else is an unknown error.
            when (ex) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid,
                        ).toThrowable()
                    )

                else -> State.Error(unknownError.toThrowable())
            }

        }
        // Emitting after the try keeps exceptions thrown by the collector from being turned into
        // error states.
        emit(state)
    }.flowOn(DIO)
}
