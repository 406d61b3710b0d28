package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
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
 * Every request is scoped to the business and financial year given at construction.
 */
class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    // ── Edit Contact ───────────────────────────────────────────────────────────

    override fun editContact(contactData: ContactOperationRequest): Flow<State<IdResponse>> = flow {
        // Each collection sends a fresh request and emits Loading followed by exactly one Success
        // or Error.
        emit(State.Loading)
        val state: State<IdResponse> = try {
            val response = businessApiService.editContact(
                businessId,
                financialYearId,
                contactData
            )
            if (response.status.isSuccess()) {
                // Only 200 carries a body to decode, so any other 2xx status, such as 204, is
                // reported as an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<IdResponse>(), response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // A missing Content-Type is taken to mean there is no error body to decode, so
                    // no ErrorResponse is parsed.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // An error body that cannot be decoded falls back to unknownError here, so the
                    // outer mapping is never reached for it.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown before the mapping below so that a cancelled collector
            // stops the flow instead of receiving an Error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // IOException means the request never completed, while NoTransformationFoundException
            // means a body arrived in a form that could not be converted.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    // ── Get Contact Detail ─────────────────────────────────────────────────────

    override fun getContactDetail(contactId: Long): Flow<State<ContactOperationRequest>> = flow {
        emit(State.Loading)
        // Outer catch handles transport failures; inner catch handles failures while reading an error body
        val state: State<ContactOperationRequest> = try {
            val response = businessApiService.getContactDetail(
                businessId,
                financialYearId,
                ContactIdRequest(contactId)
            )
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<ContactOperationRequest>(), response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Same cancellation rule as the outer catch, applied while reading an error
                    // body.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

}
