/*
 * Models a request's lifecycle as Empty, Loading, Error or Success carrying nullable data and an
 * HTTP status, and pulls an ErrorResponse out of a paging LoadState.Error.
 */
package com.garvatia.aino.data.model

import androidx.paging.LoadState
import com.garvatia.aino.extetion.unknownError
import io.ktor.http.HttpStatusCode

sealed class State<out T> {
    /**
     * Empty and Loading are single shared objects, so setting done on either is seen by every
     * holder of that state.
     */
    var done: Boolean = false

    data object Empty : State<Nothing>()
    data object Loading : State<Nothing>()
    data class Error(val error: Throwable) : State<Nothing>()
    data class Success<T>(val data: T?, val status: HttpStatusCode) : State<T>()
}

fun ErrorResponse.toThrowable(): ErrorThrowable {
    return ErrorThrowable(this)
}

// Only meaningful for LoadState.Error; other states fail the cast.
@get:JvmName("loadStateError") val LoadState.error: ErrorResponse get() = getError()

fun LoadState.getError(): ErrorResponse {
    println("error: ${(this as LoadState.Error).error}")
    // The response is kept only when the failure is an ErrorThrowable; any other throwable maps to
    // unknownError.
    return if (error is ErrorThrowable) (error as ErrorThrowable).errorResponse else unknownError
}
