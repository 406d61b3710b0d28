/*
 * Describes one serializable balance entry, where the snake_case keys detail_id and
 * accounting_code are optional and become null when missing.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OperationBalanceItemResponse(
    val id: Long,
    @SerialName("detail_id") val detailId: Long? = null,
    val name: String,
    @SerialName("accounting_code") val accountingCode: Long? = null,
    @Serializable(with = DecimalSerializer::class) val amount: Decimal,
)
