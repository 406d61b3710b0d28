/*
 * Performs one account edit for a flow collector: it emits Loading, calls editAccount with the
 * repository's business and financial-year ids, then turns the HTTP outcome or a thrown exception
 * into one Success or Error state and emits that.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AccountOperationRequest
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
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Call from inside a flow builder; it emits two values, Loading then a result, unless cancellation
 * is rethrown.
 */
suspend fun FlowCollector<State<IdResponse>>.editAccountFlow(
    impl: AccountRepositoryImpl,
    request: AccountOperationRequest
) {
    emit(State.Loading)
    val flow = try {
        // A null accountId is sent as 0, and the same 0 comes back in IdResponse on success.
        val response = impl.businessApiService.editAccount(
            impl.businessId,
            impl.financialYearId,
            AccountOperationRequest(
                accountId = request.accountId ?: 0L,
                name = request.name,
                detailType = request.detailType,
                accountParentId = request.accountParentId,
                isSelectable = request.isSelectable
            )
        )

        if (response.status.isSuccess()) {
            // Only 200 counts as success; for example, a 204 passes isSuccess but yields the
            // unknown error.
            when (response.status) {
                HttpStatusCode.OK -> {
                    State.Success(data = IdResponse(request.accountId ?: 0L), response.status)
                }

                else -> State.Error(unknownError.toThrowable())
            }
        } else {
            try {
                println("response: $response")
                // With no content type the body is not read as ErrorResponse, and the generic
                // unknown error is used instead.
                if (response.contentType() == null) {
                    State.Error(unknownError.toThrowable())
                } else {
                    val data = response.body<ErrorResponse>()
                    State.Error(data.toThrowable())
                }
            } catch (e: CancellationException) {
                // Cancellation must propagate rather than become an Error state.
                throw e
            } catch (e: Throwable) {
                println("ex1: $e")
                State.Error(unknownError.toThrowable())
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) {
            throw e
        }
        println("ex2: $e")
        // These are failures from the call itself: IOException maps to a network error,
        // NoTransformationFoundException to invalid received data, and anything else to the
        // unknown error.
        when (e) {
            is IOException -> State.Error(
                ErrorResponse(
                    status = StatusResponse.NetworkConnectionFiled
                ).toThrowable()
            )

            is NoTransformationFoundException -> State.Error(
                ErrorResponse(
                    status = StatusResponse.ReceivedDataNotValid
                ).toThrowable()
            )

            else -> State.Error(unknownError.toThrowable())
        }
    }
    emit(flow)
}
