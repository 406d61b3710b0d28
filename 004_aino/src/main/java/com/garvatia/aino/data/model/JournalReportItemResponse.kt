/*
 * Holds one journal report row decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * properties and parsing the debtor and creditor amounts into Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so default Json decoding requires every key; only date may be JSON
 * null.
 */
@Serializable
data class JournalReportItemResponse(
    @SerialName("transaction_id")
    val transactionId: Long,

    @SerialName("document_id")
    val documentId: Long,

    @SerialName("date")
    val date: LocalDateTime?,

    @SerialName("document_number")
    val documentNumber: Long,

    @SerialName("account_id")
    val accountId: Long,

    @SerialName("account")
    val account: String,

    @SerialName("detail")
    val detail: String,

    @SerialName("description")
    val description: String,

    @SerialName("debtor")
    @Serializable(with = DecimalSerializer::class)
    val debtor: Decimal,

    @SerialName("creditor")
    @Serializable(with = DecimalSerializer::class)
    val creditor: Decimal,

    @SerialName("is_draft")
    val isDraft: Boolean
)
