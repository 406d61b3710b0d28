/*
 * Models a request to print one or more invoices as a kotlinx.serialization data class: a list of
 * invoice ids, three typed settings for file, page and cash type, a long run of boolean flags, and
 * optional thermal options. Each @SerialName ties a Kotlin property to a snake_case key, so Kotlin
 * names can change without changing the wire format.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.printing.ThermalOptions
import com.garvatia.aino.printing.ThermalOptionsSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, every property without a default must be present, or the library throws a
 * missing-field error. That covers fileType, pageType, cashType and most of the flags. invoiceIds
 * falls back to an empty list, showProductAccountingCode and showDiscountPercent to true, and
 * thermal to null. With the library's default Json settings, values equal to these defaults are
 * left out when encoding. thermal is read and written through ThermalOptionsSerializer rather than
 * a generated serializer.
 */
@Serializable
data class PrintInvoiceRequest(
    @SerialName("invoice_ids")
    val invoiceIds: List<Long> = mutableListOf(),
    @SerialName("file_type")
    val fileType: FileType,
    @SerialName("page_type")
    val pageType: PageType,
    @SerialName("cash_type")
    val cashType: CashType,
    @SerialName("show_transaction")
    val showTransaction: Boolean,
    @SerialName("show_contact_remain")
    val showContactRemain: Boolean,
    @SerialName("show_due_date")
    val showDueDate: Boolean,
    @SerialName("show_date_time")
    val showDateTime: Boolean,
    @SerialName("show_count")
    val showCount: Boolean,
    @SerialName("show_code")
    val showCode: Boolean,
    @SerialName("show_product_accounting_code")
    val showProductAccountingCode: Boolean = true,
    @SerialName("show_discount")
    val showDiscount: Boolean,
    @SerialName("show_discount_percent")
    val showDiscountPercent: Boolean = true,
    @SerialName("show_tax")
    val showTax: Boolean,
    @SerialName("show_business_info")
    val showBusinessInfo: Boolean,
    @SerialName("business_economic_code")
    val businessEconomicCode: Boolean,
    @SerialName("business_registration_number")
    val businessRegistrationNumber: Boolean,
    @SerialName("business_national_id")
    val businessNationalId: Boolean,
    @SerialName("business_country")
    val businessCountry: Boolean,
    @SerialName("business_area")
    val businessArea: Boolean,
    @SerialName("business_city")
    val businessCity: Boolean,
    @SerialName("business_address")
    val businessAddress: Boolean,
    @SerialName("business_postal_code")
    val businessPostalCode: Boolean,
    @SerialName("business_phone")
    val businessPhone: Boolean,
    @SerialName("contact_economic_code")
    val contactEconomicCode: Boolean,
    @SerialName("contact_registration_number")
    val contactRegistrationNumber: Boolean,
    @SerialName("contact_national_id")
    val contactNationalId: Boolean,
    @SerialName("contact_country")
    val contactCountry: Boolean,
    @SerialName("contact_area")
    val contactArea: Boolean,
    @SerialName("contact_city")
    val contactCity: Boolean,
    @SerialName("contact_address")
    val contactAddress: Boolean,
    @SerialName("contact_postal_code")
    val contactPostalCode: Boolean,
    @SerialName("contact_phone")
    val contactPhone: Boolean,
    @SerialName("thermal")
    @Serializable(with = ThermalOptionsSerializer::class)
    val thermal: ThermalOptions? = null,
)
