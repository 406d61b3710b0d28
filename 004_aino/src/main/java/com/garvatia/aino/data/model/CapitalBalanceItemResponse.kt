/*
 * Models one shareholder's capital balance row from JSON; debtor and creditor amounts are decoded
 * as Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing accounting_code key decodes as 0.
 */
@Serializable
data class CapitalBalanceItemResponse(
    val id: Long,
    val shareholder: String,
    @SerialName("accounting_code") val accountingCode: Long = 0L,
    @Serializable(with = DecimalSerializer::class) val debtor: Decimal,
    @Serializable(with = DecimalSerializer::class) val creditor: Decimal
)
