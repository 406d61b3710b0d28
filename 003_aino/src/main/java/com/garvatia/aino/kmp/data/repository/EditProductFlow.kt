/*
 * Wraps the product edit call in a cold Flow that emits Loading and then exactly one Success or
 * Error state. HTTP status, error bodies and thrown exceptions all become Error states, so
 * collectors never see an exception other than cancellation.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun ProductRepositoryImpl.editProductFlow(
    payload: ProductOperationPayload,
): Flow<State<IdResponse>> = flow {
    emit(State.Loading)
    emit(
        try {
            val response = businessApiService.editProduct(
                businessId,
                financialYearId,
                payload.request,
                payload.imageFiles,
            )
            if (response.status.isSuccess()) {
                // Only 200 counts as success, so another 2xx such as 204 yields the unknown error;
                // a null productId is reported as id 0.
                if (response.status == HttpStatusCode.OK)
                    State.Success(
                        data = IdResponse(payload.request.productId ?: 0L),
                        status = response.status
                    )
                else
                    State.Error(error = unknownError.toThrowable())
            } else {
                try {
                    println("response: $response")
                    // The body is decoded as ErrorResponse only when a content type is present,
                    // and a decode failure lands in the catch below.
                    if (response.contentType() != null) {
                        val res = response.body<ErrorResponse>()
                        State.Error(error = res.toThrowable())
                    } else {
                        State.Error(error = unknownError.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown so the collecting coroutine stops instead of
                    // receiving an Error state.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(error = unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // An IOException becomes a network error, a body no converter can read becomes an
            // invalid-data error, and anything else becomes the unknown error.
            when (ex2) {
                is IOException -> {
                    State.Error(error = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }
                is NoTransformationFoundException -> {
                    State.Error(error = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }
                else -> State.Error(error = unknownError.toThrowable())
            }
        }
    )
}
