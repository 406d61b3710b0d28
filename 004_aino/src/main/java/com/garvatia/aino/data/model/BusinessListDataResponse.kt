/*
 * Decodes a payload whose business_list field holds the businesses; the field has no default, so
 * decoding fails when the key is missing.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BusinessListDataResponse(

    @SerialName("business_list")
    val businessList: List<BusinessItemResponse>,
)
