/*
 * Describes one backup entry as a numeric id with a date-time that has no time zone, where the
 * date may be null.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("date")
    val date: LocalDateTime?
)
