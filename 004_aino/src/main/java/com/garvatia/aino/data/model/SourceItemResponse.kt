/*
 * Holds one source record decoded by kotlinx.serialization, mapping snake_case keys to Kotlin
 * properties and reading the inventory amount through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except accountNo lacks a default, so input missing any of them fails to decode,
 * while a missing account_no becomes an empty string.
 */
@Serializable
data class SourceItemResponse(
    val id: Long,
    @SerialName("accounting_code")
    val accountingCode: Long,
    val name: String,
    val type: SourceType,
    val image: BankName,
    @SerialName("card_no")
    val cardNo: String,
    @SerialName("account_no")
    val accountNo:String="",
    @Serializable(with = DecimalSerializer::class)
    val inventory: Decimal,
    @SerialName("is_pinned")
    val isPinned: Boolean,
    @SerialName("is_hidden")
    val isHidden: Boolean,
    @SerialName("is_default")
    val isDefault: Boolean
)
