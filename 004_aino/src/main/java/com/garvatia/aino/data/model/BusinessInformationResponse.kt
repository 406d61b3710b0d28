/*
 * Holds a business's profile decoded from JSON by kotlinx.serialization, with each snake_case key
 * mapped onto a camelCase property.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is non-null and has no default, so decoding fails if any key is missing or null.
 * business_type and image_name must be JSON numbers that fit in a Long.
 */
@Serializable
data class BusinessInformationResponse(
    @SerialName("name")
    val name: String,
    @SerialName("legal_name")
    val legalName: String,
    @SerialName("business_type")
    val businessType: Long,
    @SerialName("business_type_name")
    val businessTypeName: String,
    @SerialName("activity")
    val activity: String,
    @SerialName("national_id")
    val nationalId: String,
    @SerialName("economic_code")
    val economicCode: String,
    @SerialName("registration_number")
    val registrationNumber: String,
    @SerialName("country")
    val country: String,
    @SerialName("area")
    val area: String,
    @SerialName("city")
    val city: String,
    @SerialName("postal_code")
    val postalCode: String,
    @SerialName("address")
    val address: String,
    @SerialName("phone")
    val phone: String,
    @SerialName("fax")
    val fax: String,
    @SerialName("website")
    val website: String,
    @SerialName("email")
    val email: String,
    @SerialName("image_name")
    val imageName: Long,
)
