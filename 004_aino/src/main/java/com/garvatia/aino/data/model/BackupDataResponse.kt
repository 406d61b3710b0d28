/*
 * Parses a server payload that lists backups, where a missing backup_list key gives an empty list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupDataResponse(
    @SerialName("backup_list")
    val backupList: List<BackupItemResponse> = ArrayList()
)
