/*
 * Holds one row of a debtor/creditor report decoded by kotlinx.serialization, mapping snake_case
 * JSON keys onto Kotlin properties and reading the debtor, creditor and balance amounts through
 * DecimalSerializer as Decimal values rather than floating-point numbers.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property is nullable or has a default, so decoding fails when any key is missing or null.
 * Adding a field safely means giving it a default value.
 */
@Serializable
data class DebtorCreditorReportItemResponse(
    @SerialName("contact_id")
    val contactId: Long,
    @SerialName("code")
    val code: Long,
    @SerialName("category")
    val category: String,
    @SerialName("name")
    val name: String,
    @SerialName("phone")
    val phone: String,
    @SerialName("mobile")
    val mobile: String,
    @SerialName("is_supplier")
    val isSupplier: Boolean,
    @SerialName("is_customer")
    val isCustomer: Boolean,
    @SerialName("is_shareholder")
    val isShareholder: Boolean,
    @SerialName("is_employee")
    val isEmployee: Boolean,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("debtor")
    val debtor: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("creditor")
    val creditor: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("balance")
    val balance: Decimal,
    @SerialName("diagnosis")
    val diagnosis: String,
)
