/*
 * Throwable carrying a parsed ErrorResponse; its message is the status name.
 */
package com.garvatia.aino.data.model

class ErrorThrowable(val errorResponse: ErrorResponse) : Throwable(
    message = errorResponse.status.name
)
