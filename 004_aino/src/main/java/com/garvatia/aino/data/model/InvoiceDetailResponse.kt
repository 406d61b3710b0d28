/*
 * Maps one invoice's detail payload from JSON into a single immutable value through
 * kotlinx.serialization. JSON snake_case keys are bound to Kotlin properties through SerialName,
 * and properties without one use their own name as the key. Every monetary amount is decoded
 * through DecimalSerializer into Decimal. Both dates use the ISO-8601 LocalDateTime serializer.
 * Each addition and deduction line is decoded as a nested InvoiceViewPriceItemResponse.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, a key may be left out only for a property that has a default, which
 * covers the project and transportation-contact fields, profit and currentContactBalance. For
 * example, a payload without "profit" yields Decimal.ZERO. All other keys must be present or
 * decoding throws. The nullable date, dueDate and contactId accept an explicit JSON null but still
 * need their key. Both lists are required, and an empty array decodes to an empty list.
 */
@Serializable
data class InvoiceDetailResponse(
    val id: Long,
    val type: InvoiceType,
    val status: InvoiceStatus,
    
    @SerialName("invoice_number")
    val invoiceNumber: Long,
    
    val reference: String,
    
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    
    @SerialName("due_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val dueDate: LocalDateTime?,
    
    @SerialName("project_id")
    val projectId: Long? = null,
    
    val project: String = "",
    val description: String,
    
    @SerialName("contact_id")
    val contactId: Long?,
    
    @SerialName("contact_name")
    val contactName: String,
    
    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long,
    
    @Serializable(with = DecimalSerializer::class)
    val count: Decimal,
    
    @SerialName("sum_price")
    @Serializable(with = DecimalSerializer::class)
    val sumPrice: Decimal,
    
    @SerialName("discount_price")
    @Serializable(with = DecimalSerializer::class)
    val discountPrice: Decimal,
    
    @SerialName("tax_price")
    @Serializable(with = DecimalSerializer::class)
    val taxPrice: Decimal,
    
    @SerialName("transportation_price")
    @Serializable(with = DecimalSerializer::class)
    val transportationPrice: Decimal,
    
    @SerialName("transportation_contact_id")
    val transportationContactId: Long? = null,
    
    @SerialName("transportation_contact_accounting_code")
    val transportationContactAccountingCode: Long = 0,
    
    @SerialName("transportation_contact_name")
    val transportationContactName: String = "",
    
    @SerialName("total_price")
    @Serializable(with = DecimalSerializer::class)
    val totalPrice: Decimal,
    
    @Serializable(with = DecimalSerializer::class)
    val profit: Decimal = Decimal.ZERO,
    
    @SerialName("total_checkout_price")
    @Serializable(with = DecimalSerializer::class)
    val totalCheckoutPrice: Decimal,
    
    @SerialName("remaining_price")
    @Serializable(with = DecimalSerializer::class)
    val remainingPrice: Decimal,
    
    @SerialName("remain_before_invoice_price")
    @Serializable(with = DecimalSerializer::class)
    val remainBeforeInvoicePrice: Decimal,
    
    @SerialName("remain_with_invoice_price")
    @Serializable(with = DecimalSerializer::class)
    val remainWithInvoicePrice: Decimal,
    
    @SerialName("current_contact_balance")
    @Serializable(with = DecimalSerializer::class)
    val currentContactBalance: Decimal = Decimal.ZERO,
    
    @SerialName("additions_list")
    val additionsList: List<InvoiceViewPriceItemResponse>,
    
    @SerialName("deductions_list")
    val deductionsList: List<InvoiceViewPriceItemResponse>
)
