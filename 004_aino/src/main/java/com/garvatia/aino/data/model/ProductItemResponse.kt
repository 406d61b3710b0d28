/*
 * Describes one product record received as JSON, binding each snake_case key to a typed Kotlin
 * property through kotlinx.serialization. Each monetary and quantity value is declared as Decimal
 * and read through DecimalSerializer, and each nested price entry decodes as
 * ProductPriceItemResponse. The class holds only immutable values.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under the library's default settings, only the last three properties have defaults. So
 * is_hidden, price_list and last_sales_price may be missing from the JSON, and then they become
 * false, an empty list and null. Every other key must be present, including group_id, which may be
 * null but has no default. The JSON key conversion_unit fills conversionRate, so a search by
 * property name will not find the key name. Removing a default makes that key required and fails
 * decoding of any older payload that omits it.
 */
@Serializable
data class ProductItemResponse(
    @SerialName("id")
    val id : Long,
    @SerialName("group_id")
    val groupId: Long?,
    @SerialName("accounting_code")
    val accountingCode: Long,
    @SerialName("type")
    val type: ProductType,
    @SerialName("name")
    val name: String,
    @SerialName("code")
    val code: String,
    @SerialName("barcode")
    val barcode: String,
    @SerialName("description")
    val description: String,
    @SerialName("main_unit")
    val mainUnit: String,
    @SerialName("sub_unit")
    val subUnit: String,
    @SerialName("conversion_unit")
    @Serializable(with = DecimalSerializer::class)
    val conversionRate: Decimal,
    @SerialName("inventory_control")
    val inventoryControl: Boolean,
    @SerialName("reorder_point")
    @Serializable(with = DecimalSerializer::class)
    val reorderPoint: Decimal,
    @SerialName("lead_time")
    val leadTime: Int,
    @SerialName("minimum_order")
    @Serializable(with = DecimalSerializer::class)
    val minimumOrder: Decimal,
    @SerialName("is_sales_taxable")
    val isSalesTaxable: Boolean,
    @SerialName("sales_tax")
    @Serializable(with = DecimalSerializer::class)
    val salesTax: Decimal,
    @SerialName("is_purchase_taxable")
    val isPurchaseTaxable: Boolean,
    @SerialName("purchase_tax")
    @Serializable(with = DecimalSerializer::class)
    val purchaseTax: Decimal,
    @SerialName("sales_price")
    @Serializable(with = DecimalSerializer::class)
    val salesPrice: Decimal,
    @SerialName("sales_description")
    val salesDescription: String,
    @SerialName("purchase_price")
    @Serializable(with = DecimalSerializer::class)
    val purchasePrice: Decimal,
    @SerialName("purchase_description")
    val purchaseDescription: String,
    @SerialName("is_active")
    val isActive: Boolean,
    @SerialName("group_name")
    val groupName: String,
    @SerialName("beginning_inventory")
    @Serializable(with = DecimalSerializer::class)
    val beginningInventory: Decimal,
    @SerialName("beginning_price")
    @Serializable(with = DecimalSerializer::class)
    val beginningPrice: Decimal,
    @SerialName("warehouse")
    val warehouse: String,
    @SerialName("inventory")
    @Serializable(with = DecimalSerializer::class)
    val inventory: Decimal,
    @SerialName("tax_code")
    val taxCode: String,
    @SerialName("tax_unit")
    val taxUnit: String,
    @SerialName("image_name")
    val imageName: Long,
    @SerialName("is_pinned")
    val isPinned: Boolean,
    @SerialName("is_hidden")
    val isHidden: Boolean = false,
    @SerialName("price_list")
    val priceList: List<ProductPriceItemResponse> = emptyList(),
    @SerialName("last_sales_price")
    @Serializable(with = DecimalSerializer::class)
    val lastSalesPrice: Decimal? = null
)
