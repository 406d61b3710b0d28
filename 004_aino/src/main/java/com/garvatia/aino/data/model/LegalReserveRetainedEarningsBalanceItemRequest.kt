/*
 * Serializable request item that pairs an account id, sent as "account_id", with debtor and
 * creditor decimal amounts written through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Either amount may be null.
 */
@Serializable
data class LegalReserveRetainedEarningsBalanceItemRequest(
    @SerialName("account_id")
    val accountId: Long,
    @Serializable(with = DecimalSerializer::class)
    val debtor: Decimal?,
    @Serializable(with = DecimalSerializer::class)
    val creditor: Decimal?
)
