/*
 * Serializable model of one account balance entry, mapping snake_case serialized keys onto Kotlin
 * property names.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kotlinx has no built-in Decimal support, so totalBalance is encoded and decoded through
 * DecimalSerializer.
 */
@Serializable
data class AccountBalanceItemResponse(
    @SerialName("account_key")
    val accountKey: AccountKey,
    @SerialName("is_other")
    val isOther: Boolean,
    @SerialName("total_balance")
    @Serializable(DecimalSerializer::class)
    val totalBalance: Decimal
)
