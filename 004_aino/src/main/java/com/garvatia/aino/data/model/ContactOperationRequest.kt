/*
 * Describes the JSON body for a contact request as one serializable record: each Kotlin property
 * maps to a snake_case key through SerialName, the decimal credit is handled by DecimalSerializer,
 * and bank accounts nest as a list of ContactBankAccountRequest objects.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contactId has a default, so it alone may be left out when constructing; groupId,
 * priceListId and accountingCode accept null but must still be passed. Every String field is
 * non-null, so decoding fails if any of those keys is absent or null.
 */
@Serializable
data class ContactOperationRequest(
    @SerialName("contact_id") val contactId: Long? = null,
    @SerialName("group_id") val groupId: Long?,
    @SerialName("price_list_id") val priceListId: Long?,
    @SerialName("accounting_code") val accountingCode: Long?,
    @SerialName("alias") val alias: String,
    @SerialName("title") val title: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("company") val company: String,
    @SerialName("financial_credit")
    @Serializable(with = DecimalSerializer::class)
    val financialCredit: Decimal,
    @SerialName("national_id") val nationalId: String,
    @SerialName("economic_code") val economicCode: String,
    @SerialName("registration_number") val registrationNumber: String,
    @SerialName("branch_code") val branchCode: String,
    @SerialName("description") val description: String,
    @SerialName("country") val country: String,
    @SerialName("area") val area: String,
    @SerialName("city") val city: String,
    @SerialName("postal_code") val postalCode: String,
    @SerialName("address") val address: String,
    @SerialName("phone") val phone: String,
    @SerialName("mobile") val mobile: String,
    @SerialName("fax") val fax: String,
    @SerialName("phone_1") val phone1: String,
    @SerialName("phone_2") val phone2: String,
    @SerialName("phone_3") val phone3: String,
    @SerialName("website") val website: String,
    @SerialName("email") val email: String,
    @SerialName("bank_accounts") val bankAccounts: List<ContactBankAccountRequest>
)
