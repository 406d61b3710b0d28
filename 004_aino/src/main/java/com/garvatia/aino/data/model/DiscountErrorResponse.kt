/*
 * Decodes a JSON error body with one required message field; decoding fails if the message key is
 * missing.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscountErrorResponse(
    val message: String
)
