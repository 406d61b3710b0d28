/*
 * Bundles a product with its price list and units decoded from JSON; absent price-list or units
 * keys decode as empty collections.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductOperationDataResponse(
    @SerialName("product") val product: ProductOperationRequest,
    @SerialName("product_price_list") val productPriceList: List<ProductPriceListItemResponse> = arrayListOf(),
    @SerialName("product_units") val productUnits: ProductUnitListResponse = ProductUnitListResponse(emptyList())
)
