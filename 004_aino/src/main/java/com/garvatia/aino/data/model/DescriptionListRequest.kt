/*
 * Serializes a request whose "title" may be left out and then defaults to null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DescriptionListRequest(
    @SerialName("title")
    val title: String? = null
)
