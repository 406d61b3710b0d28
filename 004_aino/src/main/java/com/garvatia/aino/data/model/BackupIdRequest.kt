/*
 * Builds a request body naming one backup by backup_id, which may be null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupIdRequest(
    @SerialName("backup_id")
    val backupId: Long?,
)
