/*
 * Carries the business fields for an edit request as a kotlinx.serialization payload, with
 * @SerialName mapping the camelCase properties to snake_case keys such as legal_name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property is nullable or has a default, so a caller must supply every field. businessType and
 * imageName are numbers, while the rest are strings.
 */
@Serializable
data class EditBusinessRequest(
    val name: String,
    @SerialName("legal_name") val legalName: String,
    @SerialName("business_type") val businessType: Long,
    val activity: String,
    @SerialName("national_id") val nationalId: String,
    @SerialName("economic_code") val economicCode: String,
    @SerialName("registration_number") val registrationNumber: String,
    val country: String,
    val area: String,
    val city: String,
    @SerialName("postal_code") val postalCode: String,
    val phone: String,
    val fax: String,
    val address: String,
    val website: String,
    val email: String,
    @SerialName("image_name") val imageName: Long
)
