/*
 * Serializes a nullable backup id and a password under snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RestoreBackupRequest(
    @SerialName("backup_id") val backupId: Long?,
    @SerialName("password") val password: String
)
