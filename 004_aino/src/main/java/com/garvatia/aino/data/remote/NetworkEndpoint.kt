/*
 * Describes a server endpoint and renders it as a base URL.
 */
package com.garvatia.aino.data.remote

import io.ktor.http.URLProtocol

data class NetworkEndpoint(
    val protocol: URLProtocol,
    val host: String,
    val port: Int? = null
) {
    val baseUrl: String
        get() = buildString {
            append(protocol.name)
            append("://")
            append(host)
            port?.let { append(":").append(it) }
        }
}
