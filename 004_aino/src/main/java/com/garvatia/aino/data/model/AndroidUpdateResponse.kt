/*
 * Holds a decoded update check: whether an update exists, whether it is forced, its version name
 * and change entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON key version_name maps to versionName; the other keys must match the property names exactly.
 */
@Serializable
data class AndroidUpdateResponse(
    val update: Boolean,
    val force: Boolean,
    @SerialName("version_name")
    val versionName: String,
    val list: List<UpdateChangeResponse>
)
