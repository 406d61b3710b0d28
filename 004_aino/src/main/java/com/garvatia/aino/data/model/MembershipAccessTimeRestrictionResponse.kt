/*
 * Decodes a membership's access-time restriction settings from JSON and checks whether a given
 * moment is permitted by them. Every field has a default, so missing keys decode to a restriction
 * with all checks off, and the dates use the ISO-8601 serializer. isAllowed converts the time
 * strings to minutes of day and passes all settings to MembershipAccessTimePolicy, which makes the
 * decision.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.security.membership.MembershipAccessTimePolicy
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MembershipAccessTimeRestrictionResponse(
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
    val editDeadlineMinutes: Int = 0
) {
    /**
     * True when any of the three restriction kinds is on; the edit-deadline fields play no part
     * here.
     */
    val isEnabled: Boolean
        get() = hourlyEnabled || weekdaysEnabled || dateEnabled

    /**
     * Start and end times are parsed again on each call; how unparseable strings are handled
     * depends on MembershipAccessTimePolicy.parseMinuteOfDay.
     */
    fun isAllowed(now: LocalDateTime): Boolean {
        return MembershipAccessTimePolicy.isAllowed(
            now,
            hourlyEnabled,
            MembershipAccessTimePolicy.parseMinuteOfDay(startTime),
            MembershipAccessTimePolicy.parseMinuteOfDay(endTime),
            weekdaysEnabled,
            weekdays,
            dateEnabled,
            startDate,
            endDate
        )
    }
}
