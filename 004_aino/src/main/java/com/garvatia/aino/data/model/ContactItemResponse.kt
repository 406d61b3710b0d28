/*
 * Describes one contact record as the server sends it in JSON, decoded by kotlinx.serialization
 * into a single immutable data class. Snake_case keys are mapped onto camelCase properties through
 * SerialName. Every money figure, from financial credit to the total and beginning debtor and
 * creditor amounts, goes through DecimalSerializer into a Decimal instead of a floating-point
 * type.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A non-nullable property without a default must appear in the input, or decoding fails. groupId
 * is the only nullable property, yet groupName is still a required String. isHidden falls back to
 * false when absent. Both invoice summaries fall back to a ContactSaleInvoiceSummaryResponse built
 * with its no-argument constructor, and the purchase summary reuses that same sale-summary type.
 */
@Serializable
data class ContactItemResponse(
    val id: Long,
    @SerialName("group_id")
    val groupId: Long?,
    @SerialName("accounting_code")
    val accountingCode: Long,
    val company: String,
    val title: String,
    @SerialName("first_name")
    val firstName: String,
    @SerialName("last_name")
    val lastName: String,
    @SerialName("nick_name")
    val nickName: String,
    @SerialName("national_id")
    val nationalID: String,
    @SerialName("economic_code")
    val economicCode: String,
    @SerialName("registration_number")
    val registrationNumber: String,
    val address: String,
    val country: String,
    val province: String,
    val city: String,
    @SerialName("postal_code")
    val postalCode: String,
    val phone: String,
    val mobile: String,
    val email: String,
    val website: String,
    val description: String,
    @SerialName("financial_credit")
    @Serializable(with = DecimalSerializer::class)
    val financialCredit: Decimal,
    @SerialName("is_active")
    val isActive: Boolean,
    @SerialName("group_name")
    val groupName: String,
    @SerialName("is_customer")
    val isCustomer: Boolean,
    @SerialName("is_supplier")
    val isSupplier: Boolean,
    @SerialName("is_employee")
    val isEmployee: Boolean,
    @SerialName("is_shareholder")
    val isShareholder: Boolean,
    @SerialName("total_debtor")
    @Serializable(with = DecimalSerializer::class)
    val totalDebtor: Decimal,
    @SerialName("total_creditor")
    @Serializable(with = DecimalSerializer::class)
    val totalCreditor: Decimal,
    @SerialName("total_balance")
    @Serializable(with = DecimalSerializer::class)
    val totalBalance: Decimal,
    @SerialName("beginning_debtor")
    @Serializable(with = DecimalSerializer::class)
    val beginningDebtor: Decimal,
    @SerialName("beginning_creditor")
    @Serializable(with = DecimalSerializer::class)
    val beginningCreditor: Decimal,
    @SerialName("is_pinned")
    val isPinned: Boolean,
    @SerialName("is_hidden")
    val isHidden: Boolean = false,
    @SerialName("sale_invoice_summary")
    val saleInvoiceSummary: ContactSaleInvoiceSummaryResponse = ContactSaleInvoiceSummaryResponse(),
    @SerialName("purchase_invoice_summary")
    val purchaseInvoiceSummary: ContactSaleInvoiceSummaryResponse = ContactSaleInvoiceSummaryResponse()
)
