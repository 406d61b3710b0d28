/*
 * Wraps a Ktor HTTP call so that its outcome comes back as a paging LoadResult or a State instead
 * of an exception. Each helper runs onCall and hands a 2xx response to onSuccess. For any other
 * status it reads the server's ErrorResponse body and turns it into an error result through
 * toThrowable. Failures are sorted in two layers: an inner catch covers reading the error body,
 * and an outer catch covers the call itself and onSuccess. Coroutine cancellation is rethrown in
 * both layers so that cancelled loads still stop.
 */
package com.garvatia.aino.extetion

import androidx.paging.PagingSource.LoadResult

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable

import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Prebuilt ErrorResponse values for fixed statuses, shared so callers need not build one per
 * failure; unknownError is the fallback whenever no more specific cause is found.
 */
val unknownError = ErrorResponse(StatusResponse.UnKnown)
val badRequestResponse = ErrorResponse(StatusResponse.BadRequest)
val financialYearClosedResponse = ErrorResponse(StatusResponse.FinancialYearClosed)
val accountingCodeIsDuplicatedResponse = ErrorResponse(StatusResponse.AccountingCodeIsDuplicated)
val barcodeIsDuplicatedResponse = ErrorResponse(StatusResponse.BarcodeCodeIsDuplicated)

/**
 * Paging variant: errors reach the PagingSource as LoadResult.Error rather than as thrown
 * exceptions, so Paging can show them without crashing the load.
 */
suspend inline fun <T : Any> serverPagingResponse(
    onCall: suspend () -> HttpResponse,
    onSuccess: suspend (HttpResponse) -> LoadResult<Int, T>,
): LoadResult<Int, T> {
    return try {
        val response = onCall()
        // Any 2xx status counts as success; for example 204 still goes to onSuccess, while 400 or
        // 500 falls through to the error branch.
        when (response.status.isSuccess()) {
            true -> onSuccess(response)
            else -> try {
                // Without a content type there is no body format to parse, so a 502 with an empty
                // body ends as unknownError; since the function is inline and this is a plain
                // return, it leaves serverPagingResponse directly.
                if (response.contentType() == null)
                    return LoadResult.Error(
                        unknownError.toThrowable()
                    )
                // A failure to parse here, including NoTransformationFoundException, is caught by
                // the inner catch and becomes unknownError, not ReceivedDataNotValid.
                val errorResponse = response.body<ErrorResponse>()
                 LoadResult.Error(
                    errorResponse.toThrowable()
                )

            } catch (ex: Throwable) {
                // CancellationException must be rethrown, because swallowing it would turn a
                // cancelled coroutine into an ordinary error result.
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex2: $ex")
                         LoadResult.Error(
                            unknownError.toThrowable()

                        )
                    }
                }
            }
        }
    } catch (ex: Throwable) {
        // Reached when onCall or onSuccess throws. For example, a dropped connection raising
        // IOException yields NetworkConnectionFiled, and a success body that onSuccess cannot
        // deserialize yields ReceivedDataNotValid.
        when (ex) {
            is CancellationException -> throw ex
            else -> {
                println("ex1: $ex")
                when (ex) {
                    is IOException -> LoadResult.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )

                    is NoTransformationFoundException -> LoadResult.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> LoadResult.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        }
    }
}


/**
 * Same flow as the paging variant, but the result is a State<T>, used for single requests.
 */
suspend inline fun <T : Any> serverResponse(
    onCall: suspend () -> HttpResponse,
    onSuccess: suspend (HttpResponse) -> State<T>,
): State<T> {
    return try {
        val response = onCall()
        return when (response.status.isSuccess()) {
            true -> onSuccess(response)
            else -> try {
                println("response: $response")
                if (response.contentType() == null)
                    return State.Error(
                        unknownError.toThrowable()
                    )
                val errorResponse = response.body<ErrorResponse>()
                return State.Error(
                    errorResponse.toThrowable()
                )
            } catch (ex: Throwable) {
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex1: $ex")
                        return State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            }
        }
    } catch (ex: Throwable) {
        when (ex) {
            is CancellationException -> throw ex
            else -> {
                println("ex2: $ex")
                when (ex) {
                    is IOException -> return State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )
                    is NoTransformationFoundException -> return State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )
                    else -> return State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        }
    }
}

/**
 * Lets the caller handle a non-2xx response first: onFailure sees the raw response and returns the
 * State to use, or null to keep the default handling of the error body.
 */
suspend inline fun <T : Any> serverResponse(
    onCall: suspend () -> HttpResponse,
    onSuccess: suspend (HttpResponse) -> State<T>,
    onFailure: suspend (HttpResponse) -> State<T>?,
): State<T> {
    return try {
        val response = onCall()
        return when (response.status.isSuccess()) {
            true -> onSuccess(response)
            // a null from onFailure falls back to the error body sent by the server
            else -> onFailure(response) ?: try {
                println("response: $response")
                if (response.contentType() == null)
                    return State.Error(
                        unknownError.toThrowable()
                    )
                val errorResponse = response.body<ErrorResponse>()
                return State.Error(
                    errorResponse.toThrowable()
                )
            } catch (ex: Throwable) {
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex1: $ex")
                        return State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            }
        }
    } catch (ex: Throwable) {
        // This catch also covers exceptions from onFailure, since onFailure runs outside the inner
        // try; for example, an IOException while onFailure reads the body becomes
        // NetworkConnectionFiled.
        when (ex) {
            is CancellationException -> throw ex
            else -> {
                println("ex2: $ex")
                when (ex) {
                    is IOException -> return State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )
                    is NoTransformationFoundException -> return State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )
                    else -> return State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
        }
    }
}
