/*
 * Describes the body of a product-list query that kotlinx.serialization turns into JSON, with
 * snake_case keys set by SerialName. It carries paging, a required sort column, group, type and id
 * filters, free-text search and per-column filters. Each filtered column pairs its value with a
 * FilterType field. Sale price, purchase price and inventory also carry a second value. All
 * Decimal fields pass through DecimalSerializer rather than a built-in serializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only page, pageSize, productIds, search and groupSearch default to null, and the two include
 * flags default to false. Every other nullable property, such as groupId, type and each column
 * filter with its FilterType, has no default. Callers must therefore pass each of them explicitly,
 * even as null. orderColumn is the only non-null property without a default, so no request can be
 * built without a sort column.
 */
@Serializable
data class ProductListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order") val orderColumn: ProductOrderColumn,
    @SerialName("group_id") val groupId: Long?,
    @SerialName("product_ids") val productIds: List<Long>? = null,
    val type: ProductType?,
    @SerialName("inventory_type") val inventoryType: InventoryType?,
    @SerialName("include_services_with_inventory_type") val includeServicesWithInventoryType: Boolean = false,
    @SerialName("include_hidden") val includeHidden: Boolean = false,
    val search: String? = null,
    @SerialName("group_search") val groupSearch: String? = null,
    @SerialName("accounting_code") val accountingCode: Long?,
    @SerialName("second_accounting_code") val secondAccountingCode: Long?,
    @SerialName("accounting_code_filter_type") val accountingCodeFilterType: FilterType?,
    @SerialName("group_name") val groupName: String?,
    @SerialName("group_name_filter_type") val groupNameFilterType: FilterType?,
    val name: String?,
    @SerialName("name_filter_type") val nameFilterType: FilterType?,
    @SerialName("product_code") val productCode: String?,
    @SerialName("product_code_filter_type") val productCodeFilterType: FilterType?,
    val barcode: String?,
    @SerialName("barcode_filter_type") val barcodeFilterType: FilterType?,
    @SerialName("main_unit") val mainUnit: String?,
    @SerialName("main_unit_filter_type") val mainUnitFilterType: FilterType?,
    @SerialName("sub_unit") val subUnit: String?,
    @SerialName("sub_unit_filter_type") val subUnitFilterType: FilterType?,
    @SerialName("sale_price") @Serializable(with = DecimalSerializer::class) val salePrice: Decimal?,
    @SerialName("second_sale_price") @Serializable(with = DecimalSerializer::class) val secondSalePrice: Decimal?,
    @SerialName("sale_price_filter_type") val salePriceFilterType: FilterType?,
    @SerialName("purchase_price") @Serializable(with = DecimalSerializer::class) val purchasePrice: Decimal?,
    @SerialName("second_purchase_price") @Serializable(with = DecimalSerializer::class) val secondPurchasePrice: Decimal?,
    @SerialName("purchase_price_filter_type") val purchasePriceFilterType: FilterType?,
    @Serializable(with = DecimalSerializer::class) val inventory: Decimal?,
    @SerialName("second_inventory") @Serializable(with = DecimalSerializer::class) val secondInventory: Decimal?,
    @SerialName("inventory_filter_type") val inventoryFilterType: FilterType?,
    val description: String?,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType?
)
