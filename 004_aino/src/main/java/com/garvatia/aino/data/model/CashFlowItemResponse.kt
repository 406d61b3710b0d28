/*
 * Holds one cash flow entry decoded from JSON by kotlinx.serialization. Each snake_case key maps
 * to a property, and amount_price is read through DecimalSerializer into a Decimal.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With the default Json configuration, keys whose properties have defaults may be missing, so an
 * absent contact_accounting_code gives 0. Nullable properties without defaults, such as
 * invoice_id, document_number, contact_id or date, must still appear as keys, though their value
 * may be null.
 */
@Serializable
data class CashFlowItemResponse(
    @SerialName("id") val id: Long,
    @SerialName("source_id") val sourceId: Long? = null,
    @SerialName("invoice_id") val invoiceId: Long?,
    @SerialName("document_id") val documentId: Long? = null,
    @SerialName("type") val type: CashFlowType,
    @SerialName("number") val number: Long,
    @SerialName("invoice_number") val invoiceNumber: Long,
    @SerialName("document_number") val documentNumber: Long?,
    @SerialName("description") val description: String,
    @SerialName("date") val date: LocalDateTime?,
    @SerialName("amount_price") @Serializable(DecimalSerializer::class) val amountPrice: Decimal,
    @SerialName("parent_account_name") val parentAccountName: String,
    @SerialName("account_name") val accountName: String,
    @SerialName("account_detail_type") val accountDetailType: DetailType? = null,
    @SerialName("account_id") val accountId: Long? = null,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("contact_accounting_code") val contactAccountingCode: Long = 0,
    @SerialName("contact_name") val contactName: String,
    @SerialName("project") val project: String,
    @SerialName("project_id") val projectId: Long? = null,
)
