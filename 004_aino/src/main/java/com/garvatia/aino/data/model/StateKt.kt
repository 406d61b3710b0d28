package com.garvatia.aino.data.model

import androidx.paging.LoadState
import com.garvatia.aino.extetion.unknownError

fun ErrorResponse.toThrowable(): ErrorThrowable {
    return ErrorThrowable(this)
}

// Only meaningful for LoadState.Error; other states fail the cast.
fun LoadState.getError(): ErrorResponse {
    println("error: ${(this as LoadState.Error).error}")
    // Any error not wrapped in ErrorThrowable collapses to the shared unknownError response.
    return if (error is ErrorThrowable) (error as ErrorThrowable).errorResponse else unknownError
}
