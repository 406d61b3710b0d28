/*
 * Request body carrying a new first and last name, both required and non-null, under snake_case
 * keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeInformationRequest(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
)
