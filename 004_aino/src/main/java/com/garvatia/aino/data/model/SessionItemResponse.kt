/*
 * Holds one session entry decoded from JSON: snake_case keys map to properties, and the
 * last-active date may be null.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionItemResponse(
    val id: Long,
    @SerialName("device_name") val deviceName: String,
    val platform: Platform,
    @SerialName("last_active_date") val lastActiveDate: LocalDateTime?
)
