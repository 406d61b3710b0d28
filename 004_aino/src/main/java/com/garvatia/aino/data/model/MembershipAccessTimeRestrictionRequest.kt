/*
 * Holds the JSON body for a membership's access time limits: an hourly window, allowed weekdays, a
 * date range and an edit deadline, each with its own on/off flag. Kotlinx serialization maps each
 * field to a snake_case key and writes the date-range ends as ISO-8601 local date-times.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a no-argument request has all flags off, both times at "00:00", no
 * weekdays, null dates and 0 deadline minutes.
 */
@Serializable
data class MembershipAccessTimeRestrictionRequest(

    @SerialName("hourly_enabled")
    val hourlyEnabled: Boolean = false,
    @SerialName("start_time")
    val startTime: String = "00:00",
    @SerialName("end_time")
    val endTime: String = "00:00",

    @SerialName("weekdays_enabled")
    val weekdaysEnabled: Boolean = false,
    @SerialName("weekdays")
    val weekdays: List<String> = emptyList(),

    @SerialName("date_enabled")
    val dateEnabled: Boolean = false,
    @SerialName("start_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val startDate: LocalDateTime? = null,
    @SerialName("end_date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val endDate: LocalDateTime? = null,

    @SerialName("edit_deadline_use_default")
    val editDeadlineUseDefault: Boolean = false,
    @SerialName("edit_deadline_minutes")
    val editDeadlineMinutes: Int = 0,

)
