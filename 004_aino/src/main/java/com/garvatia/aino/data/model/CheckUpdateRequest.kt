/*
 * Serializable request body holding an app version name, an integer build number and an optional
 * platform, under snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckUpdateRequest(
    @SerialName("version_name") val versionName: String,
    @SerialName("build_number") val buildNumber: Int,
    @SerialName("platform") val platform: Platform? = null,
)
