/*
 * Holds the data for creating an invoice as one serializable object: its type, optional links to a
 * contact, return and project, its dates and price, and its product, addition and deduction lists,
 * encoded under snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both dates are written as ISO-8601 text, and the price goes through DecimalSerializer. Only
 * transportationContactId has a default (null), so it is the one field that can be left out when
 * building the request or decoding it.
 */
@Serializable
data class AddInvoiceRequest(
    @SerialName("invoice_type")
    val invoiceType: InvoiceType,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("return_id")
    val returnId: Long?,
    @SerialName("project_id")
    val projectId: Long?,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime,
    @SerialName("due_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val dueDate: LocalDateTime?,
    val number: Long?,
    val reference: String,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("transportation_price")
    val transportationPrice: Decimal,
    @SerialName("transportation_contact_id")
    val transportationContactId: Long? = null,
    val description: String,
    val draft: Boolean,
    @SerialName("product_list")
    val productList: List<InvoiceItemRequest>,
    @SerialName("additions_list")
    val additionsList: List<InvoicePriceItemRequest>,
    @SerialName("deductions_list")
    val deductionsList: List<InvoicePriceItemRequest>
)
