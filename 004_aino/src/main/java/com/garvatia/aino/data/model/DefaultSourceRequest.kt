/*
 * Serializable body holding just a source type, encoded under the key type.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DefaultSourceRequest(
    val type: SourceType,
)
