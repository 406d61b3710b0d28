/*
 * Holds a decoded response whose required JSON array account_list becomes a list of
 * ProductOtherAccountItemResponse.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductOtherAccountListDataResponse(
    @SerialName("account_list")
    val accountList: List<ProductOtherAccountItemResponse>,
)
