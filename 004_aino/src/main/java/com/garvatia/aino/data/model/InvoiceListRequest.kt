/*
 * Describes the body of an invoice list request: paging, one sort column, the invoice type and
 * optional filters, serialized with kotlinx.serialization under snake_case keys set by SerialName.
 * Each filterable field pairs a value with a FilterType. Numeric, date and amount fields also
 * carry a second value, while text fields carry only one. Amounts use DecimalSerializer so that
 * Decimal values can be encoded, since Decimal has no built-in serializer. Nothing in the class
 * checks that a filter type and its values are set together.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only orderColumn and type are required non-null values. Every other nullable field except page
 * and pageSize has no default, so callers must pass each one, even when it is null. Under the
 * default Json settings, a null page or pageSize equals its default and is left out of the output,
 * while the other null fields are written as null.
 */
@Serializable
data class InvoiceListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: InvoiceOrderColumn,
    val type: InvoiceType,
    val status: InvoiceStatus?,

    @SerialName("document_number")
    val documentNumber: Long?,
    @SerialName("second_document_number")
    val secondDocumentNumber: Long?,
    @SerialName("document_number_filter_type")
    val documentNumberFilterType: FilterType?,

    @SerialName("invoice_number")
    val invoiceNumber: Long?,
    @SerialName("second_invoice_number")
    val secondInvoiceNumber: Long?,
    @SerialName("invoice_number_filter_type")
    val invoiceNumberFilterType: FilterType?,

    val date: LocalDate?,
    @SerialName("second_date")
    val secondDate: LocalDate?,
    @SerialName("date_filter_type")
    val dateFilterType: FilterType?,

    val reference: String?,
    @SerialName("reference_filter_type")
    val referenceFilterType: FilterType?,

    @SerialName("contact_name")
    val contactName: String?,
    @SerialName("contact_name_filter_type")
    val contactNameFilterType: FilterType?,

    val description: String?,
    @SerialName("description_filter_type")
    val descriptionFilterType: FilterType?,

    @SerialName("total_price")
    @Serializable(DecimalSerializer::class)
    val totalPrice: Decimal?,
    @SerialName("second_total_price")
    @Serializable(DecimalSerializer::class)
    val secondTotalPrice: Decimal?,
    @SerialName("total_price_filter_type")
    val totalPriceFilterType: FilterType?,

    @SerialName("total_checkout")
    @Serializable(DecimalSerializer::class)
    val totalCheckout: Decimal?,
    @SerialName("second_total_checkout")
    @Serializable(DecimalSerializer::class)
    val secondTotalCheckout: Decimal?,
    @SerialName("total_checkout_filter_type")
    val totalCheckoutFilterType: FilterType?,

    @Serializable(DecimalSerializer::class)
    val remaining: Decimal?,
    @SerialName("second_remaining")
    @Serializable(DecimalSerializer::class)
    val secondRemaining: Decimal?,
    @SerialName("remaining_filter_type")
    val remainingFilterType: FilterType?,

    @SerialName("due_date")
    val dueDate: LocalDateTime?,
    @SerialName("second_due_date")
    val secondDueDate: LocalDateTime?,
    @SerialName("due_date_filter_type")
    val dueDateFilterType: FilterType?,

    val project: String?,
    @SerialName("project_filter_type")
    val projectFilterType: FilterType?
)
