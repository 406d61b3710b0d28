/*
 * Holds one product line of an invoice view, decoded by kotlinx.serialization from snake_case JSON
 * keys, with the amount and all four price fields parsed into Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding fails when any key is missing unless the Json
 * configuration relaxes this; only product_id may be null.
 */
@Serializable
data class InvoiceViewProductItemResponse(
    @SerialName("product_id")
    val productId: Long?,
    @SerialName("accounting_code")
    val accountingCode: Long,
    @SerialName("description")
    val description: String,
    @SerialName("unit_type")
    val unitType: InvoiceUnitType,
    @SerialName("main_unit")
    val mainUnit: String,
    @SerialName("sub_unit")
    val subUnit: String,

    @SerialName("amount")
    @Serializable(with = DecimalSerializer::class)
    val amount: Decimal,
    @SerialName("unit_price")
    @Serializable(with = DecimalSerializer::class)
    val unitPrice: Decimal,
    @SerialName("discount_price")
    @Serializable(with = DecimalSerializer::class)
    val discountPrice: Decimal,
    @SerialName("tax_price")
    @Serializable(with = DecimalSerializer::class)
    val taxPrice: Decimal,
    @SerialName("total_price")
    @Serializable(with = DecimalSerializer::class)
    val totalPrice: Decimal,
)
