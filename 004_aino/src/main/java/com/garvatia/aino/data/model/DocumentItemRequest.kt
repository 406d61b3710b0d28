/*
 * Describes one line of a document as a serializable request, carrying an account, optional
 * detail, product, contact and source links, debit and credit amounts, and a description.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only accountName, detailType and detailName have defaults, so only they may be absent when
 * decoding. debtor and creditor have no SerialName and keep their property names as keys, with
 * DecimalSerializer converting their Decimal values.
 */
@Serializable
data class DocumentItemRequest(
    @SerialName("account_id") val accountId: Long,
    @SerialName("account_name") val accountName: String = "",
    @SerialName("detail_type") val detailType: DetailType? = null,
    @SerialName("detail_name") val detailName: String = "",
    @SerialName("product_id") val productId: Long?,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("source_id") val sourceId: Long?,
    @Serializable(with = DecimalSerializer::class) val debtor: Decimal?,
    @Serializable(with = DecimalSerializer::class) val creditor: Decimal?,
    @SerialName("description") val description: String,
)
