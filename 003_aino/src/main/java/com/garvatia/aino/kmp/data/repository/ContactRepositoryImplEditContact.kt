/*
 * Turns one edit-contact call on the business API into a Flow that emits Loading, then one final
 * State built from the HTTP response or from the exception, unless the collector is cancelled. The
 * request is scoped by the repository's businessId and financialYearId, and the success id comes
 * from the request, not from the response body.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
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

internal fun ContactRepositoryImpl.editContactFlow(
    contactData: ContactOperationRequest
): Flow<State<IdResponse>> = flow {
    emit(State.Loading)

    val result: State<IdResponse> = try {
        val response = businessApiService.editContact(
            businessId = businessId,
            financialYearId = financialYearId,
            contactData = contactData
        )

        when {
            response.status.isSuccess() -> {
                // Only 200 counts as success, so any other 2xx code, such as 201 or 204, becomes
                // unknownError.
                if (response.status == HttpStatusCode.OK) {
                    // A request with a null contactId gives IdResponse(id = 0).
                    val idResponse = IdResponse(id = contactData.contactId ?: 0L)
                    State.Success(data = idResponse, status = response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            }

            else -> {
                try {
                    println("response: $response")
                    // A body with no content type is not parsed as ErrorResponse, and a body that
                    // fails to parse is caught below and becomes unknownError.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponseData = response.body<ErrorResponse>()
                        State.Error(errorResponseData.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation stops a cancelled collection from being turned into
                    // an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        }
    } catch (ex: Throwable) {
        if (ex is CancellationException) throw ex
        println("ex2: $ex")
        // Maps failures of the call itself: IOException to NetworkConnectionFiled,
        // NoTransformationFoundException (the body could not be converted) to
        // ReceivedDataNotValid, and anything else to unknownError.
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

    emit(result)

}
