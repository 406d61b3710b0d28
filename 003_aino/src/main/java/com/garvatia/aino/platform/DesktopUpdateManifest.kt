/*
 * Describes one desktop update package as kotlinx.serialization data, mapping snake_case keys onto
 * the camelCase properties.
 */
package com.garvatia.aino.platform

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when a key without a default is missing; an absent schema_version becomes 1, and
 * an absent entry_name or installer_file becomes null.
 */
@Serializable
data class DesktopUpdateManifest(
    @SerialName("schema_version")
    val schemaVersion: Int = 1,
    val platform: String,
    @SerialName("version_name")
    val versionName: String,
    @SerialName("build_number")
    val buildNumber: Int,
    @SerialName("package_url")
    val packageUrl: String,
    @SerialName("package_sha256")
    val packageSha256: String,
    @SerialName("package_size_bytes")
    val packageSizeBytes: Long,
    @SerialName("entry_name")
    val entryName: String? = null,
    @SerialName("installer_file")
    val installerFile: String? = null,
)
