/*
 * Serialized request body that pairs one lock flag with the documents it applies to.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentLockRequest(
    @SerialName("lock")
    val lock: Boolean,
    @SerialName("list")
    val list: List<DocumentIdRequest>,
)
