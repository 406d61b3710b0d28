/*
 * Holds the paging, sort and filter values sent when listing other entries for a contact,
 * serialized by kotlinx.serialization under snake_case keys. Each filtered column pairs a value
 * with a FilterType. Date, debtor, creditor and balance also carry a second value, while
 * description and diagnosis carry one. Decimal amounts go through DecimalSerializer rather than
 * default number handling.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactId is the only parameter without a default, so every caller must pass it explicitly, even
 * as null. Ordering falls back to DATE_DESC, and every other field defaults to null. Whether
 * default or null fields are written out depends on the Json configuration used.
 */
@Serializable
data class ContactOtherListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("account_id") val accountId: Long? = null,
    @SerialName("order") val orderColumn: ContactOtherOrderColumn = ContactOtherOrderColumn.DATE_DESC,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("date") val date: LocalDate? = null,
    @SerialName("second_date") val secondDate: LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = null,
    @SerialName("debtor") @Serializable(DecimalSerializer::class) val debtor: Decimal? = null,
    @SerialName("second_debtor") @Serializable(DecimalSerializer::class) val secondDebtor: Decimal? = null,
    @SerialName("debtor_filter_type") val debtorFilterType: FilterType? = null,
    @SerialName("creditor") @Serializable(DecimalSerializer::class) val creditor: Decimal? = null,
    @SerialName("second_creditor") @Serializable(DecimalSerializer::class) val secondCreditor: Decimal? = null,
    @SerialName("creditor_filter_type") val creditorFilterType: FilterType? = null,
    @SerialName("balance") @Serializable(DecimalSerializer::class) val balance: Decimal? = null,
    @SerialName("second_balance") @Serializable(DecimalSerializer::class) val secondBalance: Decimal? = null,
    @SerialName("balance_filter_type") val balanceFilterType: FilterType? = null,
    @SerialName("diagnosis") val diagnosis: String? = null,
    @SerialName("diagnosis_filter_type") val diagnosisFilterType: FilterType? = null
)
