/*
 * Maps one JSON transaction entry of a contact into a Kotlin value with kotlinx.serialization:
 * each property is bound to its snake_case key, the date is read as ISO-8601 text and the money
 * amounts go through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out of the input. Under the default Json settings, those
 * without defaults must be present, including the nullable date, debtor and creditor. They may
 * hold null, but if one is missing, decoding fails with a missing-field error.
 */
@kotlinx.serialization.Serializable
data class ContactTransactionItemResponse(
    @SerialName("id")
    val id: Long,

    @SerialName("document_id")
    val documentId: Long? = null,

    @SerialName("invoice_id")
    val invoiceId: Long? = null,

    @SerialName("cash_flow_id")
    val cashFlowId: Long? = null,

    @SerialName("cash_flow_direction")
    val cashFlowDirection: CashFlowDirection? = null,

    @SerialName("cash_flow_type")
    val cashFlowType: CashFlowType? = null,
    @SerialName("transfer_id")

    val transferId: Long? = null,

    @SerialName("document_type")
    val documentType: DocumentType? = null,

    @SerialName("is_opening_balance")
    val isOpeningBalance: Boolean = false,

    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,

    @SerialName("document_number")
    val documentNumber: Long,

    @SerialName("description")
    val description: String,

    @SerialName("debtor")
    @Serializable(with = DecimalSerializer::class)
    val debtor: Decimal?,

    @SerialName("creditor")
    @Serializable(with = DecimalSerializer::class)
    val creditor: Decimal?,

    @SerialName("balance")
    @Serializable(with = DecimalSerializer::class)
    val balance: Decimal,

    @SerialName("diagnosis")
    val diagnosis: String,

    @SerialName("reference")
    val reference: Long,
)
