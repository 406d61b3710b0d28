/*
 * Holds one contact's purchase and sale figures as decoded with kotlinx.serialization, mapping
 * snake_case JSON keys onto Kotlin properties, with every money amount read and written through
 * DecimalSerializer rather than as a plain number.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property is nullable or has a default, so under default Json settings any of the nine keys
 * being absent or null makes decoding fail.
 */
@Serializable
data class ProductCustomerVendorItemResponse(
    @SerialName("contact_id")
    val contactId: Long,
    @SerialName("accounting_code")
    val accountingCode: Long,
    @SerialName("contact_name")
    val contactName: String,
    @SerialName("purchase_amount")
    @Serializable(DecimalSerializer::class)
    val purchaseAmount: Decimal,
    @SerialName("sale_amount")
    @Serializable(DecimalSerializer::class)
    val saleAmount: Decimal,
    @SerialName("sub_purchase_amount")
    @Serializable(DecimalSerializer::class)
    val subPurchaseAmount: Decimal,
    @SerialName("sub_sale_amount")
    @Serializable(DecimalSerializer::class)
    val subSaleAmount: Decimal,
    @SerialName("purchase_total")
    @Serializable(DecimalSerializer::class)
    val purchaseTotal: Decimal,
    @SerialName("sale_total")
    @Serializable(DecimalSerializer::class)
    val saleTotal: Decimal
)
