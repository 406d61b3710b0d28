/*
 * Decodes one balance line: its id, an account id that may be null, the account name, and debtor
 * and creditor amounts.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike in the request item, debtor and creditor cannot be null here.
 */
@Serializable
data class LegalReserveRetainedEarningsBalanceItemResponse(
    val id: Long,
    @SerialName("account_id")
    val accountId: Long?,
    @SerialName("account_name")
    val accountName: String,
    @Serializable(with = DecimalSerializer::class)
    val debtor: Decimal,
    @Serializable(with = DecimalSerializer::class)
    val creditor: Decimal
)
