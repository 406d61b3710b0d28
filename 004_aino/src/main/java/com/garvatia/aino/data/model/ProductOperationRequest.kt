/*
 * Defines the serializable body of a product request, which kotlinx.serialization maps to
 * snake_case keys. It carries identity, grouping, pricing, unit conversion, stock control, tax
 * settings, images and a price list. Every price, tax, quantity and conversion factor is a Decimal
 * and passes through DecimalSerializer, so none of these values is held as a binary floating-point
 * number.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductOperationRequest(
    @SerialName("product_id")
    val productId: Long? = null,

    val type: ProductType,
    @SerialName("group_id")
    val groupId: Long?,
    @SerialName("group_name")
    val groupName: String = "",
    @SerialName("accounting_code")
    val accountingCode: Long?,
    val name: String,
    val code: String,
    val barcode: String,
    @SerialName("sales_description")
    val salesDescription: String,
    @SerialName("sales_price")
    @Serializable(with = DecimalSerializer::class)
    val salesPrice: Decimal,
    @SerialName("purchase_description")
    val purchaseDescription: String,
    @SerialName("purchase_price")
    @Serializable(with = DecimalSerializer::class)
    val purchasePrice: Decimal,
    @SerialName("main_unit")
    val mainUnit: String,
    @SerialName("sub_unit")
    val subUnit: String,
    @SerialName("conversion_unit")
    @Serializable(with = DecimalSerializer::class)
    val conversionUnit: Decimal,
    val description: String,

    @SerialName("is_inventory_controlled")
    val isInventoryControlled: Boolean,
    @SerialName("reorder_point")
    @Serializable(with = DecimalSerializer::class)
    val reorderPoint: Decimal,
    @SerialName("minimum_order")
    @Serializable(with = DecimalSerializer::class)
    val minimumOrder: Decimal,
    @SerialName("lead_time_days")
    val leadTimeDays: Int,

    @SerialName("is_sales_taxable")
    val isSalesTaxable: Boolean,
    @SerialName("is_purchase_taxable")
    val isPurchaseTaxable: Boolean,
    @SerialName("sales_tax")
    @Serializable(with = DecimalSerializer::class)
    val salesTax: Decimal,
    @SerialName("purchase_tax")
    @Serializable(with = DecimalSerializer::class)
    val purchaseTax: Decimal,
    @SerialName("tax_type")
    val taxType: ProductTaxType,
    @SerialName("tax_code")
    val taxCode: String,

    @Serializable(with = DecimalSerializer::class)
    val inventory: Decimal = Decimal.ZERO,
    @SerialName("sub_inventory")
    @Serializable(with = DecimalSerializer::class)
    val subInventory: Decimal = Decimal.ZERO,
    @SerialName("tax_unit")
    val taxUnit: String = "",
    @SerialName("tax_unit_type")
    val taxUnitType: ProductTaxUnitType?,

    val images: List<ProductImageOperation> = emptyList(),
    @SerialName("price_list")
    val priceList: List<ProductPriceOperation> = emptyList(),
)
