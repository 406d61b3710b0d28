/*
 * Holds one salary amount tied to a field key for serialization, with the decimal amount encoded
 * through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.Serializable

@Serializable
data class SalaryAmountRequest(
    val fieldKey: String,
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal
)
