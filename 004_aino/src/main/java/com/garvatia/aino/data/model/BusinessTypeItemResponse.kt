/*
 * Holds a Long id and a String name; @Serializable lets kotlinx.serialization encode and decode
 * it.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BusinessTypeItemResponse(
    val id: Long,
    val name: String
)
