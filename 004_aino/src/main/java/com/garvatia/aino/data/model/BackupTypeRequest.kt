/*
 * Serializable request for one page of backups of one type, sent with snake_case key page_size.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupTypeRequest(
    @SerialName("type") val type: BackupType,
    @SerialName("page") val page: Int,
    @SerialName("page_size") val pageSize: Int
)
