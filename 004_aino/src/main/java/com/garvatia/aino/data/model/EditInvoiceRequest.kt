/*
 * Defines a serializable request body whose properties map to snake_case JSON keys through
 * @SerialName, with transportationPrice encoded by DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only transportationContactId has a default, so decoding accepts input that lacks it, and with
 * the default Json settings it is left out of the output while it is null; every other property,
 * even a nullable one, must be present when decoding.
 */
@Serializable
data class EditInvoiceRequest (
    @SerialName("invoice_id")
    val invoiceId: Long,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("project_id")
    val projectId: Long?,
    @SerialName("date")
    val date: LocalDateTime,
    @SerialName("due_date")
    val dueDate: LocalDateTime?,
    @SerialName("number")
    val number: Long?,
    @SerialName("reference")
    val reference: String,
    @SerialName("transportation_price")
    @Serializable(with = DecimalSerializer::class)
    val transportationPrice: Decimal,
    @SerialName("transportation_contact_id")
    val transportationContactId: Long? = null,
    @SerialName("description")
    val description: String,
    @SerialName("draft")
    val draft: Boolean,
    @SerialName("product_list")
    val productList: List<InvoiceItemRequest>,
    @SerialName("additions_list")
    val additionsList: List<InvoicePriceItemRequest>,
    @SerialName("deductions_list")
    val deductionsList: List<InvoicePriceItemRequest>
)
