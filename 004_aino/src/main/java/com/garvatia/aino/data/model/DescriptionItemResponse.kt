/*
 * Decodes one JSON item whose "id" and "title" keys are both required, so a missing key fails
 * decoding.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DescriptionItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("title")
    val title: String
)
