/*
 * Pairs a contact id with a decimal price as one serializable request item.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactId is sent as contact_id, while price keeps its own property name and is encoded through
 * DecimalSerializer.
 */
@Serializable
data class ContactBalanceItemRequest(
    @SerialName("contact_id")
    val contactId: Long,
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal
)
