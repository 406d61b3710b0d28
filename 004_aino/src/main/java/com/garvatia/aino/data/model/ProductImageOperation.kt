/*
 * Holds one image entry of a product as a serializable record; every field has a default, so
 * decoding accepts JSON that omits any of these keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductImageOperation(
    @SerialName("id")     val id: Long? = null,
    @SerialName("name")   val name: Long? = null,
    @SerialName("token")  val token: String? = null,
    @SerialName("is_main") val isMain: Boolean = false,
    @SerialName("order") val order: Int = 0
)
