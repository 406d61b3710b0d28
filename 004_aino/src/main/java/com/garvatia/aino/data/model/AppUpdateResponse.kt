/*
 * Models the JSON body of an app update check, mapping its snake_case keys to Kotlin properties
 * through kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only update_available and force_update are required; other absent keys decode as null or an
 * empty releases list.
 */
@Serializable
data class AppUpdateResponse(
    @SerialName("update_available") val updateAvailable: Boolean,
    @SerialName("force_update") val forceUpdate: Boolean,
    @SerialName("latest_version_name") val latestVersionName: String? = null,
    @SerialName("latest_build_number") val latestBuildNumber: Int? = null,
    @SerialName("update_url") val updateUrl: String? = null,
    @SerialName("releases") val releases: List<ReleaseNotesResponse> = emptyList()
)
