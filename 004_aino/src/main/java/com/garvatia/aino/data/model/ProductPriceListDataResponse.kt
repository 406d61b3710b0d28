/*
 * Decodes a JSON object's product_price_list array into productPriceList; SerialName maps the
 * snake_case key to the camelCase property.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductPriceListDataResponse(
    @SerialName("product_price_list") val productPriceList: List<ProductPriceListItemResponse>
)
