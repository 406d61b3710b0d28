/*
 * Decodes a list of business types; an absent business_type_list key yields an empty list rather
 * than an error.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessTypeDataResponse(
    @SerialName("business_type_list")
    val businessTypeList: List<BusinessTypeItemResponse> = ArrayList()
)
