/*
 * Defines a serializable request body that pairs a price and description with optional payment
 * source, account and contact ids, sent under snake_case keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price is encoded through DecimalSerializer. The ids are nullable but have no defaults, so every
 * caller must pass each one, even as null.
 */
@Serializable
data class PaymentSourceRequest(
    @SerialName("payment_source_id")
    val paymentSourceId: Long?,
    @SerialName("account_id")
    val accountId: Long?,
    @SerialName("contact_id")
    val contactId: Long?,
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal,
    val description: String,
)
