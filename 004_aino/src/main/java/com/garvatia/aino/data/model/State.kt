package com.garvatia.aino.data.model

import io.ktor.http.HttpStatusCode

sealed class State<out T> {
    /**
     * Mutable flag on the base class; Empty and Loading are singletons, so setting it on them is
     * shared.
     */
    var done: Boolean = false

    data object Empty : State<Nothing>()
    data object Loading : State<Nothing>()
    data class Error(val error: Throwable) : State<Nothing>()
    /**
     * data is nullable even on success.
     */
    data class Success<T>(val data: T?, val status: HttpStatusCode) : State<T>()
}
