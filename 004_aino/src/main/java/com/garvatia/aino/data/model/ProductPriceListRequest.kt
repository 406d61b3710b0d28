/*
 * Product price list request with only page and page_size, both null by default.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductPriceListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
)
