/*
 * Runs one edit-source call and reports it to a flow collector as a Loading state, then one
 * success or error state. Cancellation is the exception: it is rethrown and no second state is
 * sent. The API service, business id and financial year id come from the SourceRepositoryImpl
 * passed in. Non-success responses go through failedResponse, and thrown exceptions are sorted
 * into network, invalid-data or unknown errors.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

internal class EditSourceCollector(
    private val impl: SourceRepositoryImpl,
    private val request: SourceOperationRequest
) {
    suspend fun collect(flow: FlowCollector<State<IdResponse>>) {
        // Loading is emitted before the network call, so collectors see it even when the call
        // fails at once.
        flow.emit(State.Loading)
        // The try sits inside the emit argument, so an exception thrown by the downstream
        // collector while handling the result is not caught here.
        flow.emit(
            try {
                val response = impl.businessApiService.editSource(impl.businessId, impl.financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only status 200 counts as success; any other 2xx, such as 204, falls to the
                    // unknown error branch.
                    if (response.status == HttpStatusCode.OK) {
                        // The id comes from the request's own sourceId, or 0 when that is null;
                        // the response body is never read.
                        State.Success(
                            data = IdResponse(id = request.sourceId ?: 0L),
                            status = response.status
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    failedResponse(response)
                }
            } catch (ex: Throwable) {
                // Rethrowing cancellation lets the coroutine stop instead of turning cancellation
                // into an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // The exception type picks the error: IOException becomes a network error,
                // NoTransformationFoundException becomes invalid received data, and anything else
                // is unknown.
                if (ex is IOException) {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                } else if (ex is NoTransformationFoundException) {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                } else {
                    State.Error(unknownError.toThrowable())
                }
            }
        )
    }

    // Maps a non-success response to an error state, using the server's error body when one is present
    private suspend fun failedResponse(response: HttpResponse): State<IdResponse> {
        return try {
            println("response: $response")
            // A missing Content-Type is taken to mean there is no error body to decode.
            if (response.contentType() != null) {
                val error: ErrorResponse = response.body()
                State.Error(error.toThrowable())
            } else {
                State.Error(unknownError.toThrowable())
            }
        } catch (ex: Throwable) {
            // Any decode failure other than cancellation falls back to the unknown error rather
            // than escaping to collect.
            if (ex is CancellationException) throw ex
            println("ex1: $ex")
            State.Error(unknownError.toThrowable())
        }
    }
}
