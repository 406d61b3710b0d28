/*
 * Serializable bulk price target whose template id is sent as price_list_template_id and defaults
 * to null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductBulkPriceTargetRequest(
    val type: ProductBulkPriceTargetType,
    @SerialName("price_list_template_id")
    val priceListTemplateId: Long? = null
)
