/*
 * Holds one business membership record decoded from JSON by kotlinx.serialization, mapping
 * snake_case keys onto properties. The tax amount goes through DecimalSerializer and the
 * financial-year dates are read as ISO-8601 local date-times, both of which may be absent.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults, such as reference_code or expire, must be present or decoding fails. An
 * omitted subscription_expired copies expire, so {"expire": true} yields subscriptionExpired =
 * true. An omitted access_profile becomes a fresh BusinessAccessProfileResponse() built with its
 * no-argument constructor.
 */
@Serializable
data class BusinessItemResponse(
    val id: Long,
    @SerialName("financial_year_id") val financialYearId: Long,
    @SerialName("financial_year_title") val financialYearTitle: String = "",
    @SerialName("financial_year_is_closed") val financialYearIsClosed: Boolean = false,
    @SerialName("financial_year_is_first") val financialYearIsFirst: Boolean = false,
    @SerialName("reference_code") val referenceCode: String,
    val name: String,
    val image: Long,
    val currency: Currency,
    @SerialName("calendar_type") val calendarType: CalendarType,
    @Serializable(with = DecimalSerializer::class)
    val tax: Decimal,
    val accept: BusinessInvite,
    val type: BusinessMembershipType,
    @SerialName("is_trial") val isTrial: Boolean,
    @SerialName("trial_days_remaining") val trialDaysRemaining: Int = 0,
    @SerialName("use_mobile") val useMobile: Boolean = false,
    @SerialName("use_desktop") val useDesktop: Boolean = false,
    val expire: Boolean,
    @SerialName("subscription_expired") val subscriptionExpired: Boolean = expire,
    @SerialName("can_transfer_subscription") val canTransferSubscription: Boolean = false,
    @SerialName("access_restricted") val accessRestricted: Boolean = false,
    @SerialName("financial_year_start_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val financialYearStartDate: LocalDateTime? = null,
    @SerialName("financial_year_end_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val financialYearEndDate: LocalDateTime? = null,
    @SerialName("access_profile") val accessProfile: BusinessAccessProfileResponse = BusinessAccessProfileResponse(),
)
