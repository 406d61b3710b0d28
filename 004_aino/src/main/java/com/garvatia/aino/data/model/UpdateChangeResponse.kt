/*
 * Holds one change entry, a title and a description, both required and read from the JSON keys of
 * the same names.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateChangeResponse(
    @SerialName("title")
    val title: String,
    @SerialName("description")
    val description: String,
)
