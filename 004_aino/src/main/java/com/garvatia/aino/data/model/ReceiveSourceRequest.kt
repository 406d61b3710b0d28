/*
 * Defines a JSON request body that pairs a price and description with optional receive-source,
 * account and contact ids under snake_case keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The three ids are nullable but have no defaults, so every caller must pass each one, even as
 * null.
 */
@Serializable
data class ReceiveSourceRequest(
    @SerialName("receive_source_id")
    val receiveSourceId: Long?,
    @SerialName("account_id")
    val accountId: Long?,
    @SerialName("contact_id")
    val contactId: Long?,
    @Serializable(DecimalSerializer::class)
    val price: Decimal,
    val description: String
)
