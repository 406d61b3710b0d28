/*
 * Holds the current login session's status, decoded from snake_case JSON keys by
 * kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without session_id or can_manage_other_sessions, while the three missing dates
 * default to null.
 */
@Serializable
data class CurrentSessionStatusResponse(
    @SerialName("session_id") val sessionId: Long,
    @SerialName("can_manage_other_sessions") val canManageOtherSessions: Boolean,
    @SerialName("manage_other_sessions_available_at") val manageOtherSessionsAvailableAt: LocalDateTime? = null,
    @SerialName("login_date") val loginDate: LocalDateTime? = null,
    @SerialName("last_active_date") val lastActiveDate: LocalDateTime? = null
)
