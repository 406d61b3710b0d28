/*
 * Sets request, connect and socket timeouts to Long.MAX_VALUE for one Ktor request, so slow calls
 * can run that long.
 */
package com.garvatia.aino.data.remote.api

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

fun HttpRequestBuilder.longRunningTimeout() {
    timeout {
        requestTimeoutMillis = Long.MAX_VALUE
        connectTimeoutMillis = Long.MAX_VALUE
        socketTimeoutMillis = Long.MAX_VALUE
    }
}
