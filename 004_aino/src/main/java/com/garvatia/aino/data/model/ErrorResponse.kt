/*
 * Serializable error payload: a status plus details, which default to empty when absent.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val status: StatusResponse,
    val details: List<String> = emptyList()
)
