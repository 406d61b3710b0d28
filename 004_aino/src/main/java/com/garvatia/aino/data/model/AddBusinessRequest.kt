/*
 * Defines the JSON body for creating a business as a kotlinx.serialization data class. SerialName
 * maps Kotlin property names to snake_case keys. The tax value and the two financial-year dates go
 * through explicit serializers, and the language, currency, calendar and warehouse fields follow
 * their own types' serialization.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * businessType defaults to 0, and kotlinx.serialization skips default values unless encodeDefaults
 * is set, so a 0 may be absent from the output. The financial-year dates are nullable but have no
 * default, so callers must pass them. They are encoded as ISO-8601 text.
 */
@Serializable
data class AddBusinessRequest(
    val name: String,
    @SerialName("legal_name") val legalName: String,
    @SerialName("business_type") val businessType: Long = 0,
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
    val language: Language,
    @Serializable(with = DecimalSerializer::class)
    val tax: Decimal,
    val currency: Currency,
    val calendar: CalendarType,
    @SerialName("warehouse_system_type") val warehouseSystemType: WarehouseSystemType,
    @SerialName("warehouse_evaluation_method") val warehouseEvaluationMethod: WarehouseEvaluationMethod,
    @SerialName("financial_year_title") val financialYearTitle: String,
    @SerialName("financial_year_start_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val financialYearStartDate: LocalDateTime?,
    @SerialName("financial_year_end_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val financialYearEndDate: LocalDateTime?,
)
