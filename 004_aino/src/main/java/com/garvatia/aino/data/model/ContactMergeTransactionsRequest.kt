/*
 * Serializable request holding a list of contact IDs and one target contact ID, both written under
 * snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactMergeTransactionsRequest(
    @SerialName("contact_ids")
    val contactIds: List<Long>,
    @SerialName("target_contact_id")
    val targetContactId: Long,
)
