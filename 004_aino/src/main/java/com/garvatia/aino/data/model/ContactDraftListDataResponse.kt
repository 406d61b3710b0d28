/*
 * Decodes a JSON object whose draft_list key holds the list of contact draft items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactDraftListDataResponse(
    @SerialName("draft_list")
    val draftList: List<ContactDraftItemResponse>
)
