/*
 * Serializable wrapper whose only field is the string list under the JSON key "units".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductUnitListResponse(
    @SerialName("units")
    val units: List<String>
)
