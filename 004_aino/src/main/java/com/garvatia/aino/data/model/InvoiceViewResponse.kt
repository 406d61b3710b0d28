/*
 * Holds one invoice's detail payload as decoded by kotlinx.serialization, with snake_case JSON
 * keys mapped by @SerialName onto the properties. Every money amount and the count go through
 * DecimalSerializer into Decimal values, and nested lists hold InvoiceViewProductItemResponse
 * lines and InvoiceViewPriceItemResponse additions and deductions. The response carries totals,
 * remaining amounts and contact balances as separate decoded fields, and this class does not
 * compute any of them.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the four properties with defaults may be missing from the JSON: the three transportation
 * contact fields and current_contact_balance, which fall back to null, 0, an empty string and
 * Decimal.ZERO. Any other missing key makes decoding fail. Nullable fields without a default, such
 * as document_number or due_date, accept null but still need their key under default Json
 * settings.
 */
@Serializable
data class InvoiceViewResponse(
    val id: Long,
    val type: InvoiceType,
    val status: InvoiceStatus,
    @SerialName("document_number") val documentNumber: Long?,
    @SerialName("invoice_number") val invoiceNumber: Long,
    val reference: String,
    val date: LocalDateTime?,
    @SerialName("due_date") val dueDate: LocalDateTime?,
    val description: String,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("contact_name") val contactName: String,
    @SerialName("contact_accounting_code") val contactAccountingCode: Long,
    @Serializable(DecimalSerializer::class) val count: Decimal,
    @SerialName("sum_price") @Serializable(DecimalSerializer::class) val sumPrice: Decimal,
    @SerialName("discount_price") @Serializable(DecimalSerializer::class) val discountPrice: Decimal,
    @SerialName("tax_price") @Serializable(DecimalSerializer::class) val taxPrice: Decimal,
    @SerialName("transportation_price") @Serializable(DecimalSerializer::class) val transportationPrice: Decimal,
    @SerialName("transportation_contact_id") val transportationContactId: Long? = null,
    @SerialName("transportation_contact_accounting_code") val transportationContactAccountingCode: Long = 0,
    @SerialName("transportation_contact_name") val transportationContactName: String = "",
    @SerialName("total_price") @Serializable(DecimalSerializer::class) val totalPrice: Decimal,
    @SerialName("total_checkout_price") @Serializable(DecimalSerializer::class) val totalCheckoutPrice: Decimal,
    @SerialName("remaining_price") @Serializable(DecimalSerializer::class) val remainingPrice: Decimal,
    @SerialName("remain_before_invoice_price") @Serializable(DecimalSerializer::class) val remainBeforeInvoicePrice: Decimal,
    @SerialName("remain_with_invoice_price") @Serializable(DecimalSerializer::class) val remainWithInvoicePrice: Decimal,
    @SerialName("current_contact_balance") @Serializable(DecimalSerializer::class) val currentContactBalance: Decimal = Decimal.ZERO,
    @SerialName("product_list") val productList: List<InvoiceViewProductItemResponse>,
    @SerialName("additions_list") val additionsList: List<InvoiceViewPriceItemResponse>,
    @SerialName("deductions_list") val deductionsList: List<InvoiceViewPriceItemResponse>,
)
