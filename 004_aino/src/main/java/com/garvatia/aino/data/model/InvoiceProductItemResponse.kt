/*
 * Holds one product line of an invoice as decoded from a snake_case JSON payload with
 * kotlinx.serialization. Each money, quantity and rate field goes through DecimalSerializer into a
 * Decimal. The line date is read with the ISO-8601 LocalDateTime serializer, and the price list
 * nests ProductPriceItemResponse entries. The class only carries data and adds no behaviour beyond
 * what a data class generates.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without a default are required, so decoding fails when the payload lacks any of them.
 * The later product fields fall back when their key is absent: inventory, minimum order and taxes
 * to zero, the taxable flags to false, productType to PRODUCT, productLastSalesPrice to null and
 * priceList to an empty list. conversionRate is read from the key conversion_unit. contactId,
 * productId and date may be null, but the matching accounting codes and names may not.
 */
@Serializable
data class InvoiceProductItemResponse(
    val id: Long,
    val type: InvoiceType,
    @SerialName("invoice_id") val invoiceId: Long,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("product_id") val productId: Long?,
    @SerialName("contact_accounting_code") val contactAccountingCode: Long,
    @SerialName("contact_name") val contactName: String,
    @SerialName("product_accounting_code") val productAccountingCode: Long,
    @SerialName("product_name") val productName: String,
    @SerialName("group_name") val groupName: String,
    val barcode: String,
    @SerialName("product_code") val productCode: String,
    @SerialName("invoice_number") val invoiceNumber: Long,
    @Serializable(with = LocalDateTimeSerializer::class) val date: LocalDateTime?,
    val description: String,
    @SerialName("unit_type") val unitType: InvoiceUnitType,
    @SerialName("main_unit") val mainUnit: String,
    @SerialName("sub_unit") val subUnit: String,
    @Serializable(with = DecimalSerializer::class) @SerialName("conversion_unit") val conversionRate: Decimal,
    @SerialName("unit_name") val unitName: String,
    @Serializable(with = DecimalSerializer::class) val amount: Decimal,
    @Serializable(with = DecimalSerializer::class) @SerialName("unit_price") val unitPrice: Decimal,
    @Serializable(with = DecimalSerializer::class) @SerialName("discount_price") val discountPrice: Decimal,
    @Serializable(with = DecimalSerializer::class) @SerialName("tax_price") val taxPrice: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("total_price")
    val totalPrice: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("product_sales_price")
    val productSalesPrice: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("product_purchase_price")
    val productPurchasePrice: Decimal = Decimal.ZERO,
    @SerialName("product_type") val productType: ProductType = ProductType.PRODUCT,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("product_inventory")
    val productInventory: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("product_minimum_order")
    val productMinimumOrder: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("product_last_sales_price")
    val productLastSalesPrice: Decimal? = null,
    @SerialName("is_sales_taxable") val isSalesTaxable: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("sales_tax")
    val salesTax: Decimal = Decimal.ZERO,
    @SerialName("is_purchase_taxable") val isPurchaseTaxable: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("purchase_tax")
    val purchaseTax: Decimal = Decimal.ZERO,
    @SerialName("price_list") val priceList: List<ProductPriceItemResponse> = emptyList(),
)
