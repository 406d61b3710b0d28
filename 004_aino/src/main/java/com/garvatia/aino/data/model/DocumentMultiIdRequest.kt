/*
 * Serialized request body that wraps several document ids under the single key "list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DocumentMultiIdRequest(
    @SerialName("list")
    val list: List<DocumentIdRequest>,
)
