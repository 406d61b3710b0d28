/*
 * Decodes one shareholder entry via kotlinx.serialization, mapping contact_id to contactId;
 * percent stays a string.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialYearCloseShareholderResponse(
    @SerialName("contact_id") val contactId: Long,
    val name: String,
    val percent: String
)
