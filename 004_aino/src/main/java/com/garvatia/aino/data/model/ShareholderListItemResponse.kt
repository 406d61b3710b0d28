/*
 * Models one shareholder entry decoded by kotlinx.serialization, mapping snake_case keys to
 * properties and reading percent through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only accounting_code may be missing, which makes it 0; if any other key is absent, decoding
 * fails.
 */
@Serializable
data class ShareholderListItemResponse(

    @SerialName("contact_id")
    val contactId: Long,

    @SerialName("accounting_code")
    val accountingCode: Long = 0,

    val name: String,

    @Serializable(with = DecimalSerializer::class)
    val percent: Decimal
)
