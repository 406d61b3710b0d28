/*
 * Element type of productPriceList; without SerialName, the JSON keys are the property names id,
 * name and order.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductPriceListItemResponse(
    val id: Long,
    val name: String,
    val order: Int
)
