/*
 * Serializable request body carrying a required title and a description_id that defaults to null
 * when not given.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DescriptionOperationRequest(
	@SerialName("description_id")
	val descriptionId: Long? = null,
	val title: String,
)
