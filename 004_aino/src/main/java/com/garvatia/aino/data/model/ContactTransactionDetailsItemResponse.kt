/*
 * Describes one entry in a contact's transaction details, decoded with kotlinx.serialization: each
 * property is bound to a snake_case JSON key, the debtor, creditor and balance amounts are read
 * through DecimalSerializer, and the date is read through the ISO 8601 LocalDateTime serializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for properties with defaults may be missing, and invoiceItems then becomes an empty list.
 * Under the default Json settings, date, debtor, creditor and invoiceId have no default, so their
 * keys must be present even when the value is null.
 */
@Serializable
data class ContactTransactionDetailsItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("document_id")
    val documentId: Long? = null,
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
    @SerialName("invoice_id")
    val invoiceId: Long?,
    @SerialName("cash_flow_id")
    val cashFlowId: Long? = null,
    @SerialName("cash_flow_direction")
    val cashFlowDirection: CashFlowDirection? = null,
    @SerialName("cash_flow_type")
    val cashFlowType: CashFlowType? = null,
    @SerialName("transfer_id")
    val transferId: Long? = null,
    @SerialName("invoice_items")
    val invoiceItems: List<ContactTransactionDetailsInvoiceItemResponse> = arrayListOf(),
)
