/*
 * Maps a serialized release-notes payload with snake_case keys to a version, an update type and a
 * list of note entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReleaseNotesResponse(
    @SerialName("version_name")
    val versionName: String,

    @SerialName("build_number")
    val buildNumber: Int? = null,

    @SerialName("update_type")
    val updateType: UpdateType,

    @SerialName("items")
    val items: List<ReleaseNoteItemResponse> = emptyList()
)
