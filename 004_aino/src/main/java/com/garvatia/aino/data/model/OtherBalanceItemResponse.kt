/*
 * Holds one balance line decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * properties and reading the debtor and creditor amounts as Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, only detailAccountingCode and detailType may be missing from the
 * input, and they fall back to null; the other nullable ids still need their key, though its value
 * may be null.
 */
@Serializable
data class OtherBalanceItemResponse(
    @SerialName("id") val id: Long,
    @SerialName("account_id") val accountId: Long?,
    @SerialName("account_name") val accountName: String,
    @SerialName("source_id") val sourceId: Long?,
    @SerialName("product_id") val productId: Long?,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("detail_name") val detailName: String,
    @SerialName("detail_accounting_code") val detailAccountingCode: Long? = null,
    @SerialName("detail_type") val detailType: DetailType? = null,
    @SerialName("description") val description: String,
    @Serializable(DecimalSerializer::class) @SerialName("debtor") val debtor: Decimal,
    @Serializable(DecimalSerializer::class) @SerialName("creditor") val creditor: Decimal
)
