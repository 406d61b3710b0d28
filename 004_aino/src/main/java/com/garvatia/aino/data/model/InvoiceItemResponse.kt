/*
 * Holds one invoice as decoded from snake_case JSON, with each @SerialName mapping a wire key onto
 * a camelCase property. Amounts are read into Decimal through DecimalSerializer, and the two
 * timestamps use kotlinx-datetime's ISO-8601 LocalDateTime serializer. Contact details are copied
 * flat into the record rather than nested as a separate object.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceItemResponse(
    val id: Long,
    val type: InvoiceType,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("contact_name")
    val contactName: String,
    @SerialName("contact_group")
    val contactGroup: String,
    @SerialName("contact_code")
    val contactCode: Long,
    @SerialName("contact_country")
    val contactCountry: String,
    @SerialName("contact_province")
    val contactProvince: String,
    @SerialName("contact_city")
    val contactCity: String,
    @SerialName("contact_address")
    val contactAddress: String,
    @SerialName("contact_phone")
    val contactPhone: String,
    @SerialName("contact_mobile")
    val contactMobile: String,
    @SerialName("contact_postal_code")
    val contactPostalCode: String,
    @SerialName("contact_national_id")
    val contactNationalId: String,
    val status: InvoiceStatus,
    @SerialName("document_id")
    val documentId: Long? = null,
    @SerialName("document_number")
    val documentNumber: Long?,
    @SerialName("invoice_number")
    val invoiceNumber: Long,
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    val reference: String,
    @SerialName("total_price")
    @Serializable(with = DecimalSerializer::class)
    val totalPrice: Decimal,
    @SerialName("total_checkout_price")
    @Serializable(with = DecimalSerializer::class)
    val totalCheckoutPrice: Decimal,
    @SerialName("remaining_price")
    @Serializable(with = DecimalSerializer::class)
    val remainingPrice: Decimal,
    @SerialName("discount_price")
    @Serializable(with = DecimalSerializer::class)
    val discountPrice: Decimal,
    @SerialName("tax_price")
    @Serializable(with = DecimalSerializer::class)
    val taxPrice: Decimal,
    @SerialName("transportation_price")
    @Serializable(with = DecimalSerializer::class)
    val transportationPrice: Decimal,
    @SerialName("other_price")
    @Serializable(with = DecimalSerializer::class)
    val otherPrice: Decimal,
    @SerialName("due_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val dueDate: LocalDateTime?,
    val project: String,
    val description: String,
    @SerialName("is_checkout")
    val isCheckout: Boolean,
    @SerialName("is_returned")
    val isReturned: Boolean,
    @SerialName("is_draft")
    val isDraft: Boolean
)
