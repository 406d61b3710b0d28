/*
 * Describes the body of a request for a contact's transaction list, carrying paging, a sort order
 * and optional filters. The request is turned into wire fields through kotlinx.serialization,
 * using the snake_case names given by SerialName. Each filterable column (date, document number,
 * description, debtor, creditor, balance, diagnosis, reference) has a value and a FilterType, and
 * most also have a second value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contactId must be passed, since it has no default, but it may still be null. The other
 * fields are null by default, except that the sort order is DATE_DESC by default. Whether default
 * values are written out depends on the Json configuration. Decimal amounts go through
 * DecimalSerializer instead of a built-in serializer.
 */
@Serializable
data class ContactTransactionListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("order") val orderColumn: ContactTransactionOrderColumn = ContactTransactionOrderColumn.DATE_DESC,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("document_number") val documentNumber: Long? = null,
    @SerialName("second_document_number") val secondDocumentNumber: Long? = null,
    @SerialName("document_number_filter_type") val documentNumberFilterType: FilterType? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,
    @SerialName("debtor") @Serializable(with = DecimalSerializer::class) val debtor: Decimal? = null,
    @SerialName("second_debtor") @Serializable(with = DecimalSerializer::class) val secondDebtor: Decimal? = null,
    @SerialName("debtor_filter_type") val debtorFilterType: FilterType? = null,
    @SerialName("creditor") @Serializable(with = DecimalSerializer::class) val creditor: Decimal? = null,
    @SerialName("second_creditor") @Serializable(with = DecimalSerializer::class) val secondCreditor: Decimal? = null,
    @SerialName("creditor_filter_type") val creditorFilterType: FilterType? = null,
    @SerialName("balance") @Serializable(with = DecimalSerializer::class) val balance: Decimal? = null,
    @SerialName("second_balance") @Serializable(with = DecimalSerializer::class) val secondBalance: Decimal? = null,
    @SerialName("balance_filter_type") val balanceFilterType: FilterType? = null,
    @SerialName("diagnosis") val diagnosis: String? = null,
    @SerialName("diagnosis_filter_type") val diagnosisFilterType: FilterType? = null,
    @SerialName("reference") val reference: Long? = null,
    @SerialName("second_reference") val secondReference: Long? = null,
    @SerialName("reference_filter_type") val referenceFilterType: FilterType? = null,
)
