/*
 * Maps one JSON line item of an accounting document onto Kotlin properties with
 * kotlinx.serialization, using @SerialName to bind the snake_case keys and DecimalSerializer to
 * read the debtor and creditor amounts as Decimal.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key unless the Json configuration relaxes
 * that; only the product, contact, source, debtor and creditor fields accept null.
 */
@Serializable
data class TransactionItemResponse(
    @SerialName("id") val id: Long,
    @SerialName("document_id") val documentId: Long,
    @SerialName("account_id") val accountId: Long,
    @SerialName("product_id") val productId: Long?,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("source_id") val sourceId: Long?,
    @SerialName("document_number") val documentNumber: Long,
    @SerialName("account_name") val accountName: String,
    @SerialName("detail_name") val detailName: String,
    @SerialName("detail_accounting_code") val detailAccountingCode: Long,
    @SerialName("detail_type") val detailType: DetailType,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("debtor") val debtor: Decimal?,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("creditor") val creditor: Decimal?,
    @SerialName("description") val description: String,
    @SerialName("project") val project: String,
)
