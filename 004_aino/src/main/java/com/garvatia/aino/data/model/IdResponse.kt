/*
 * Models a serialized object holding one nullable Long under the key "id".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdResponse(
    @SerialName("id")
    val id: Long?
)
