/*
 * Builds the request for a contact list: paging, a sort column, free-text searches and many
 * per-field filters. Most filter values come with their own FilterType property.
 * kotlinx.serialization writes the camelCase properties under the snake_case keys given in
 * @SerialName, and the two balance values use DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Of the properties without a default, orderColumn is the only non-null one, so every request
 * needs a sort column. The other properties without a default are nullable but must still be
 * passed to the constructor. When decoding, kotlinx.serialization treats them as required keys,
 * though their value may be null. accountingCode and secondAccountingCode share
 * accountingCodeFilterType, and balance and secondBalance share balanceFilterType.
 */
@Serializable
data class ContactListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: ContactOrderColumn,
    @SerialName("group_id")
    val groupId: Long?,
    val type: ContactType?,
    @SerialName("balance_type")
    val balanceType: ContactBalanceType?,
    @SerialName("include_hidden")
    val includeHidden: Boolean = false,
    val search: String? = null,
    @SerialName("group_search")
    val groupSearch: String? = null,
    @SerialName("accounting_code")
    val accountingCode: Long?,
    @SerialName("second_accounting_code")
    val secondAccountingCode: Long?,
    @SerialName("accounting_code_filter_type")
    val accountingCodeFilterType: FilterType?,
    @SerialName("group_name")
    val groupName: String?,
    @SerialName("group_name_filter_type")
    val groupNameFilterType: FilterType?,
    @SerialName("nick_name")
    val nickName: String?,
    @SerialName("nick_name_filter_type")
    val nickNameFilterType: FilterType?,
    val company: String?,
    @SerialName("company_filter_type")
    val companyFilterType: FilterType?,
    @Serializable(DecimalSerializer::class)
    val balance: Decimal?,
    @Serializable(DecimalSerializer::class)
    @SerialName("second_balance")
    val secondBalance: Decimal?,
    @SerialName("balance_filter_type")
    val balanceFilterType: FilterType?,
    val province: String?,
    @SerialName("province_filter_type")
    val provinceFilterType: FilterType?,
    val city: String?,
    @SerialName("city_filter_type")
    val cityFilterType: FilterType?,
    val mobile: String?,
    @SerialName("mobile_filter_type")
    val mobileFilterType: FilterType?,
    val phone: String?,
    @SerialName("phone_filter_type")
    val phoneFilterType: FilterType?,
    @SerialName("national_id")
    val nationalId: String?,
    @SerialName("national_id_filter_type")
    val nationalIdFilterType: FilterType?,
    @SerialName("economic_code")
    val economicCode: String?,
    @SerialName("economic_code_filter_type")
    val economicCodeFilterType: FilterType?,
    @SerialName("registration_number")
    val registrationNumber: String?,
    @SerialName("registration_number_filter_type")
    val registrationNumberFilterType: FilterType?,
)
