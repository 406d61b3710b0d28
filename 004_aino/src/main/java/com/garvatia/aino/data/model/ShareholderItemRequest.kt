/*
 * Serializable shareholder entry that pairs a contact id and name with a Decimal percent, which is
 * encoded through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShareholderItemRequest(
    @SerialName("contact_id") val contactId: Long,
    val name: String,
    @Serializable(with = DecimalSerializer::class) val percent: Decimal
)
