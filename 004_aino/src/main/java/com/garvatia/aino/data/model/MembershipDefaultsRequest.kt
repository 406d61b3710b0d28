/*
 * Serializable body of six optional Long ids, each mapped to a snake_case JSON key.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so callers may set any subset of the ids.
 */
@Serializable
data class MembershipDefaultsRequest(
    @SerialName("bank_id") val bankId: Long? = null,
    @SerialName("cash_id") val cashId: Long? = null,
    @SerialName("petty_cash_id") val pettyCashId: Long? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("seller_id") val sellerId: Long? = null,
    @SerialName("contact_id") val contactId: Long? = null,
)
