/*
 * Serializable contact operation bundled with its product price list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactOperationDataResponse(
    val contact: ContactOperationRequest,
    @SerialName("product_price_list") val productPriceList: MutableList<ProductPriceListItemResponse> = mutableListOf()
)
