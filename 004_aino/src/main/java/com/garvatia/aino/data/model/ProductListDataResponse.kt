/*
 * Holds product item responses read from the serialized key "product_list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductListDataResponse(
    @SerialName("product_list")
    val productList: List<ProductItemResponse>
)
